package com.elvazo.treeTable.model;

import com.elvazo.treeTable.device.ConfigTreeModel;
import com.elvazo.treeTable.general.ConfigTreeNode;

/**
 * The configuration tree's model under the name the demographics panel builds it by.
 */
public class DeviceTreeModel extends ConfigTreeModel {

	public DeviceTreeModel(ConfigTreeNode rootNode) {
		super(rootNode);
	}
}
