package dsseventmodel

/**
 * Asks the devices list to load the account's devices again.
 */
class UpdateDevicesScreenEvent
