package ru.altatro.mydss.v2.data.model

/** A signature service of the server list, under the name the service info screen uses. */
typealias Dss = app.deeplink.BellaTor
