/*
 * Lists the values DeviceDetails.getDeviceInfo can select, one branch per constant.
 */
package in.jalrera.mydevice;

/**
 * The device fields DeviceDetails.getDeviceInfo can return.
 */
public enum Device {
    DEVICE_TYPE,
    DEVICE_MAC_ADDRESS,
    DEVICE_IP_ADDRESS_IPV4,
    DEVICE_IP_ADDRESS_IPV6,
    DEVICE_LOCALE,
    DEVICE_CURRENT_DATE_TIME,
    DEVICE_CURRENT_YEAR,
    DEVICE_TIME_ZONE,
    DEVICE_LANGUAGE
}
