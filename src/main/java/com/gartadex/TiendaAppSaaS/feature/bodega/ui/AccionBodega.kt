package com.gartadex.TiendaAppSaaS.feature.bodega.ui

/** Acción sobre una bodega: desactivar o eliminar. */
enum class AccionBodega { DESACTIVAR, ELIMINAR }
