/*
 * Sets the column order of the progress table: each constant's ordinal is its column index and its
 * label is the header text.
 */
package com.elvazo.demographics;

enum ProgressColumn {
   STAGE_NAME("STAGE NAME"),
   STATUS("STATUS"),
   PROGRESS("PROGRESS");


   String label;

   ProgressColumn(String label) {
      this.label = label;
   }
}
