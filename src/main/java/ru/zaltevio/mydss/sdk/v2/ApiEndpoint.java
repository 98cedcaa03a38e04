/*
 * Catalogs the service's HTTP endpoints. Each entry pairs a relative path with an API version, an
 * HTTP method, the key authentication level the request needs (from KeyAuthLevel) and a body
 * content type. Paths holding %s or %d are templates whose placeholders are filled per request,
 * such as a document id with a page count and offset. The three constructors differ only in how
 * much they default: the path-only form and the four-argument form derive fields, while the
 * five-argument form sets every field explicitly.
 */
package ru.zaltevio.mydss.sdk.v2;

enum ApiEndpoint
{

   /**
    * API_VERSIONS is the only entry with a null version and the only OPTIONS request, and its
    * whole path is a placeholder.
    */
   API_VERSIONS("%s", null, "OPTIONS", KeyAuthLevel.NONE),
   CERTIFICATES("certificates/get", "1", "POST", KeyAuthLevel.KEY_AUTH),
   CERTIFICATE_CREATE("certificates/create", "1", "POST", KeyAuthLevel.KEY_CONF),
   CERTIFICATE_CREATE_SIGNED("certificates/create/client", "1", "POST", KeyAuthLevel.KEY_CONF),
   CERTIFICATE_CREATE_UNSIGNED("certificates/create/unsigned", "1", "POST", KeyAuthLevel.KEY_CONF),
   CERTIFICATE_DELETE("certificates/delete", "1", "POST", KeyAuthLevel.KEY_CONF),
   CERTIFICATE_INSTALL("certificates/install", "1", "POST", KeyAuthLevel.KEY_CONF),
   CERTIFICATE_FRIENDLY_NAME("certificates/friendlyname", "1", "POST", KeyAuthLevel.KEY_AUTH),
   CERTIFICATE_REVOKE("certificates/revoke", "1", "POST", KeyAuthLevel.KEY_CONF),
   CERTIFICATE_HOLD("certificates/hold", "1", "POST", KeyAuthLevel.KEY_CONF),
   CERTIFICATE_UNHOLD("certificates/unhold", "1", "POST", KeyAuthLevel.KEY_CONF),
   CERTIFICATE_DEFAULT("certificates/default", "1", "POST", KeyAuthLevel.KEY_AUTH),
   CERTIFICATE_ARCHIVE("certificates/archive", "1", "POST", KeyAuthLevel.KEY_CONF),
   CERTIFICATE_EXPORT_PFX("certificates/exportpfx", "1", "POST", KeyAuthLevel.KEY_CONF),
   CERTIFICATE_ARCHIVE_DELETE("certificates/archive/delete", "1", "POST", KeyAuthLevel.KEY_CONF),
   DOCUMENT_INFO("data/%s", "1", "GET", KeyAuthLevel.KEY_AUTH),
   DOCUMENT_PREVIEW("data/%s/preview?type=printable", "1", "GET", KeyAuthLevel.KEY_AUTH),
   DOCUMENT_RAW_PDF("data/%s/preview?type=raw&pageCount=%d&pageOffset=%d", "1", "GET", KeyAuthLevel.KEY_AUTH),
   DOCUMENT_CONTENT("data/%s/content", "1", "GET", KeyAuthLevel.KEY_AUTH),
   /**
    * DOCUMENT_UPLOAD is the only entry given an explicit content type. It declares raw bytes
    * (application/octet-stream) instead of the JSON type the four-argument constructor would pick
    * for a POST.
    */
   DOCUMENT_UPLOAD("data", "1", "POST", KeyAuthLevel.KEY_AUTH, "application/octet-stream"),
   DEVICES("devices", "1", "GET", KeyAuthLevel.KEY_AUTH),
   /**
    * DEVICE_ONLINE shares the path "devices" with DEVICES, but it is a POST that needs no key
    * authentication, while DEVICES is a GET requiring KEY_AUTH.
    */
   DEVICE_ONLINE("devices", "1", "POST", KeyAuthLevel.NONE),
   DEVICE_ONLINE_WITH_KINIT("devices/kinit", "1", "POST", KeyAuthLevel.KEY_INIT),
   DEVICE_ADD("devices/add", "1", "POST", KeyAuthLevel.NONE),
   DEVICE_BY_KID("devices/%s", "1", "GET", KeyAuthLevel.KEY_AUTH),
   DEVICE_CONFIRM("devices/confirm", "1", "POST", KeyAuthLevel.KEY_AUTH),
   DEVICE_VERIFY("devices/verify", "1", "POST", KeyAuthLevel.KEY_AUTH),
   DEVICE_CHECK("devices/check", "1", "POST", KeyAuthLevel.KEY_AUTH),
   DEVICE_DELETE("devices/delete", "1", "POST", KeyAuthLevel.KEY_CONF),
   DEVICE_APPROVE("devices/approve", "1", "POST", KeyAuthLevel.KEY_CONF),
   DEVICE_REJECT("devices/reject", "1", "POST", KeyAuthLevel.KEY_CONF),
   DEVICE_UPDATE("devices/updateinfo", "1", "POST", KeyAuthLevel.KEY_AUTH),
   HISTORY("history%s", "1", "GET", KeyAuthLevel.KEY_AUTH),
   OPERATIONS("operations%s", "1", "GET", KeyAuthLevel.KEY_AUTH),
   OPERATIONS_INFO("operations/info%s", "1.1", "GET", KeyAuthLevel.KEY_AUTH),
   OPERATIONS_CONFIRM("operations/confirm", "1", "POST", KeyAuthLevel.KEY_AUTH),
   OPERATIONS_CONFIRM_EX("operations/confirm/ex", "1", "POST", KeyAuthLevel.KEY_AUTH),
   OPERATIONS_SIGN("operations/sign", "1", "POST", KeyAuthLevel.KEY_AUTH),
   OPERATIONS_SIGN_EX("operations/sign/ex", "1", "POST", KeyAuthLevel.KEY_AUTH),
   /**
    * POLICY uses the path-only constructor, so it becomes a version 1 GET with no authentication
    * and no content type.
    */
   POLICY("policy"),
   POLICY_SIGN_SERVER("policy/signserver", "1", "GET", KeyAuthLevel.KEY_AUTH),
   POLICY_SIGN_SERVER_EXTENDED("policy/signserverex", "1", "GET", KeyAuthLevel.KEY_AUTH);

   String path;
   final String contentType;
   final String httpMethod;
   final String version;
   final KeyAuthLevel authLevel;

   ApiEndpoint(String path)
   {

      this.path = path;
      version = "1";
      httpMethod = "GET";
      this.authLevel = KeyAuthLevel.NONE;
      contentType = null;

   }

   ApiEndpoint(String path, String version, String httpMethod, KeyAuthLevel authLevel)
   {

      this.path = path;
      this.version = version;
      this.httpMethod = httpMethod;
      this.authLevel = authLevel;

      // Only POST gets a default body type, JSON in UTF-8; GET and OPTIONS entries end up with
      // null here.
      contentType = ("POST".equals(httpMethod))
         ? "application/json; charset=utf-8"
         : null;

   }

   ApiEndpoint(String path, String version, String httpMethod, KeyAuthLevel authLevel, String contentType)
   {

      this.path = path;
      this.version = version;
      this.httpMethod = httpMethod;
      this.authLevel = authLevel;
      this.contentType = contentType;

   }

}
