package com.gartadex.TiendaAppSaaS.core.permission

/**
 * Modo de uso de la app en este dispositivo.
 */
enum class DeviceMode(val value: String) {
    POS("POS"),
    BACKOFFICE("BACKOFFICE"),
    TV("TV");

    companion object {
        /**
         * The match is exact and case-sensitive, so null, "pos" or any unknown text returns null.
         */
        fun from(value: String?): DeviceMode? = entries.firstOrNull { it.value == value }
    }
}
