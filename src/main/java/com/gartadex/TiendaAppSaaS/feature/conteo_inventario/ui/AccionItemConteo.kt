package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/** Acción que se puede iniciar desde un ítem del conteo. */
enum class AccionItemConteo { QUITAR, RECONTAR, ELIMINAR_REGISTRO }
