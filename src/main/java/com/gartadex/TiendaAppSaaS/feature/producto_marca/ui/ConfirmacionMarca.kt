package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

/** Acción destructiva pendiente de confirmar. */
private enum class ConfirmacionMarca { DESACTIVAR, ELIMINAR }
