/*
 * Navigation command with no data, dispatched by Router's clearStack call.
 */
package app.navigation

class ClearBackStack : Command {}
