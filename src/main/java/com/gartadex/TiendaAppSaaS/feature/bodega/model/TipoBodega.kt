package com.gartadex.TiendaAppSaaS.feature.bodega.model

/** Tipo de bodega; [value] es lo que viaja al backend (el nombre de la constante). */
enum class TipoBodega(val value: String, val label: String) {
    SALA_VENTAS("SALA_VENTAS", "Sala de ventas"),
    ALMACEN("ALMACEN", "Almacén");

    companion object {
        fun from(valor: String?): TipoBodega =
            entries.firstOrNull { it.value.equals(valor?.trim(), ignoreCase = true) } ?: ALMACEN
    }
}
