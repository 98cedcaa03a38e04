package app.config

/**
 * Marks the app's push services (FCM and HMS): the components that receive the DSS server's messages.
 */
interface ConfigProvider
