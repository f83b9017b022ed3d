package com.elvazo.driver;

import java.util.ArrayList;

/**
 * A list of device entries.
 */
final class DeviceList extends ArrayList{
}
