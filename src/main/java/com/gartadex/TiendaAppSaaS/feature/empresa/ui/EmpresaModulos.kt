package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui.ConfiguracionVentasViewModel
import com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui.FelActivacionViewModel

/**
 * Agrupa los ViewModels y slots opcionales de cada seccion de Empresa como una sola
 * unidad. Los que no se proveen quedan null.
 */
class EmpresaModulos(
    val inventario: ConfiguracionInventarioViewModel? = null,
    val ventas: ConfiguracionVentasViewModel? = null,
    val ticket: ConfiguracionTicketViewModel? = null,
    /** Vista previa del ticket a partir de su configuracion. */
    val vistaPreviaTicket: (@Composable (ConfiguracionTicketResponse, Modifier) -> Unit)? = null,
    val fel: FelActivacionViewModel? = null,
    /** Sección "Mi plan". */
    val miPlan: (@Composable (Modifier) -> Unit)? = null,
)
