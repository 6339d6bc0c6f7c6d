package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.ColorAviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.VisibilidadAviso

/**
 * Bundle of avisos user-level callbacks.
 */
class AvisosAcciones(
    val onNueva: () -> Unit,
    val onRefrescar: () -> Unit,
    val onReintentar: () -> Unit,
    val onEditar: (Aviso) -> Unit,
    val onPedirEliminar: (Aviso) -> Unit,
    val onRealizar: (Aviso) -> Unit,
    val onMarcarLeido: (Aviso) -> Unit,
    val onMarcarTodasLeidas: () -> Unit,
    val onTexto: (String) -> Unit,
    val onColor: (ColorAviso) -> Unit,
    val onVisibilidad: (VisibilidadAviso) -> Unit,
    val onEsTarea: (Boolean) -> Unit,
    val onFechaExpira: (String?) -> Unit,
    val onGuardar: () -> Unit,
    val onCancelarEditor: () -> Unit,
    val onConfirmarEliminar: () -> Unit,
    val onCancelarEliminar: () -> Unit,
)
