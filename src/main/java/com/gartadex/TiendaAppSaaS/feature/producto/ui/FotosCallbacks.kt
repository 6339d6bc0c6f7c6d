package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

/** Callbacks de las fotos del producto; por defecto no hacen nada. */
data class FotosCallbacks(
    val onPreparar: (ByteArray, DestinoFoto) -> Unit = { _, _ -> },
    val onAviso: (String) -> Unit = {},
    val onAdministrar: () -> Unit = {},
    val onSubir: (Int?, Int, Encuadre) -> Unit = { _, _, _ -> },
    val onCancelar: () -> Unit = { },
    val onDescripcion: (Long, String) -> Unit = { _, _ -> },
    val onMover: (Long, Int) -> Unit = { _, _ -> },
    val onEliminar: (Long) -> Unit = { },
)
