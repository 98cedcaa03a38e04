package utils

import app.certificates.Logger

/** The logging facade's helper under the name the SDK callback adapter imports. */
fun writeLog(caller: Any?, tag: String?, message: String?) = Logger.debug(caller, tag, message)
