package dsseventmodel

/**
 * Asks the users list to open the account-adding screen.
 */
class CreateDssScreenEvent
