package ru.zaltevio.mydss.sdk.v2;

/**
 * Which authentication a request needs; each ApiEndpoint carries one.
 */
enum KeyAuthLevel
{

   NONE, // request need no any authentication
   KEY_AUTH, // request need auth in a standard way
   KEY_CONF, // request need auth in a confirmation way
   KEY_INIT; // special case for init new service key

}
