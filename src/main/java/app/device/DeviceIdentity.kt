package app.device

/** A device's human label and the names it was made from (see [DeviceNameResolver.getDeviceName]). */
data class DeviceIdentity(val deviceName: String?, val marketingName: String?, val model: String, val displayName: String)
