/*
 * Holds the desktop app's version as a compile-time constant.
 */
package com.gartadex.TiendaAppSaaS.desktop.config

object DesktopBuild {
    const val VERSION = "1.4.0"
}
