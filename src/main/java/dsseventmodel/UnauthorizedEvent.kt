package dsseventmodel

/**
 * Posted on the EventBus when a server answers that the session is not authorized.
 */
class UnauthorizedEvent
