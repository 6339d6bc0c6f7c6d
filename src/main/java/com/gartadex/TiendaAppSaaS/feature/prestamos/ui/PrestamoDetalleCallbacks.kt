/*
 * Groups the PrestamoDetalle action handlers into one value; each defaults to an empty lambda, so
 * callers pass only those they handle.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoAbonoResponse

/**
 * Only onAnularAbono receives data: the PrestamoAbonoResponse the action applies to.
 */
data class PrestamoDetalleCallbacks(
    val onCerrar: () -> Unit = {},
    val onRecargar: () -> Unit = {},
    val onEditar: () -> Unit = {},
    val onIncobrable: () -> Unit = {},
    val onAnular: () -> Unit = {},
    val onRegistrarAbono: () -> Unit = {},
    val onAnularAbono: (PrestamoAbonoResponse) -> Unit = {},
    val onConfirmarIncobrable: () -> Unit = {},
    val onCerrarIncobrable: () -> Unit = {},
    val onConfirmarAnular: () -> Unit = {},
    val onCerrarAnular: () -> Unit = {},
    val onConfirmarAnularAbono: () -> Unit = {},
    val onCerrarAnularAbono: () -> Unit = {},
)
