package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

/** Acción destructiva pendiente de confirmar. */
internal enum class ConfirmacionMarca { DESACTIVAR, ELIMINAR }
