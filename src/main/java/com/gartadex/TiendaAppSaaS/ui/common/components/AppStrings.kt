package com.gartadex.TiendaAppSaaS.ui.common.components

/** Textos comunes de los diálogos. */
object AppStrings {
    object Common {
        const val OK = "Aceptar"
        const val CANCEL = "Cancelar"
    }
}
