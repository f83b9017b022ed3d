/*
 * Orders DeviceEntry objects by one field of their info, chosen with setSortField, defaulting to
 * the label. An unknown field value makes every pair compare equal, so a stable sort keeps the
 * existing order. Both arguments must be DeviceEntry, and the chosen field must be non-null.
 */
package com.elvazo.managers.dock;

import com.elvazo.progress.DeviceEntry;

import java.util.Comparator;

public final class SortFieldComparator implements Comparator {

        private int sortField = SortField.LABEL;

        /**
         * Takes effect on the next compare, so it should be set before sorting starts.
         */
        public void setSortField(int field){
            this.sortField = field;
        }

        @Override
        public int compare(Object o1, Object o2) {
            DeviceEntry node1 = (DeviceEntry) o1;
            DeviceEntry node2 = (DeviceEntry) o2;
            int comparison;
            if (sortField == SortField.LABEL) {
                comparison = node1.info.label.compareTo(node2.info.label);
            } else if (sortField == SortField.CATEGORY) {
            	comparison = node1.info.category.compareTo(node2.info.category);
            } else if (sortField == SortField.STATE) {
            	comparison = node1.info.state.compareTo(node2.info.state);
            } else if (sortField == SortField.IDENTIFIER) {
                comparison = node1.info.identifier.compareTo(node2.info.identifier);
            } else {
                comparison = 0;
            }
            return (comparison);
        }
    }
