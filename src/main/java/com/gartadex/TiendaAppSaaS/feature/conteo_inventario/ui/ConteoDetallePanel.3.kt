package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse

/**
 * Ficha viva del conteo: muestra el registro del servidor en secciones con icono + título +
 * tarjeta, junto con los avisos que correspondan a su estado.
 * Sólo presentación: datos y acciones llegan del contenedor.
 */
@Composable
private fun FichaConteo(
    data: ConteoDetalleResponse,
    state: ConteosUiState,
    callbacks: ConteoDetalleCallbacks,
    permisos: ConteoDetallePermisos,
) {
    val cs = AppTheme.colorScheme
    // Status and type are matched as exact strings, so any type other than "INICIAL" is laid out
    // as a regular warehouse count.
    val esBorrador = data.estado == "BORRADOR"
    val esInicial = data.tipo == "INICIAL"
    val items = data.items.orEmpty()

    // The banner shows only while the count being verified is this one; a verification running for
    // another count leaves this screen untouched.
    if (state.siembra.verificandoId == data.id) VerificandoSiembraBanner(state.siembra.enviadaEn)
    if (!esInicial) BodegaDelConteo(data, esBorrador)

    // An empty draft shows no lock warning, because there are no products whose movements it could
    // block.
    if (esBorrador && items.isNotEmpty()) {
        AvisoBanner(
            icono = AppIcons.lock,
            tinte = cs.error,
            fondo = cs.errorContainer.copy(alpha = 0.4f),
            texto = "Los productos en revisión no admiten movimientos de stock hasta que cuadren o se confirme la revisión.",
        )
    }

    // Rejected items are filtered on every draw, but their banner appears only for a draft of an
    // initial count.
    val rechazados = items.filter { it.estado == "RECHAZADO_CON_STOCK" }
    if (esBorrador && esInicial && rechazados.isNotEmpty()) {
        RechazadosBanner(
            rechazados = rechazados,
            itemEnAccion = state.itemEnAccion,
            puedeQuitar = permisos.puedeQuitarItem,
            onQuitar = callbacks.onQuitarRechazado,
        )
    }

    SeccionCliente(icono = AppIcons.inventory2, titulo = "Revisión", subtitulo = "Alcance y responsable") {
        // A status without its own message is still shown, lowercased, so new server states never
        // leave the card empty.
        when (data.estado) {
            "BORRADOR" -> Text("En curso · sin cambios todavía.", color = AppTheme.colorScheme.onSurfaceVariant)
            "CONFIRMADO" -> Text("Revisión confirmada · ajustes aplicados.", color = AppTheme.colorScheme.onSurfaceVariant)
            "DESCARTADO" -> Text("Revisión descartada · sin cambios de stock.", color = AppTheme.colorScheme.onSurfaceVariant)
            "ANULADO" -> Text("Revisión anulada · los ajustes fueron revertidos.", color = AppTheme.colorScheme.onSurfaceVariant)
            else -> Text(data.estado.lowercase(), color = AppTheme.colorScheme.onSurfaceVariant)
        }
        Text("Tipo: ${if (esInicial) "Inicial (stock nuevo)" else "Regular (conteo de bodega)"}", color = AppTheme.colorScheme.onSurfaceVariant)
        data.realizadoPor?.let { Text("Responsable: $it", color = AppTheme.colorScheme.onSurfaceVariant) }
        data.aprobadoPor?.let { Text("Aprobado por: $it", color = AppTheme.colorScheme.onSurfaceVariant) }
    }

    if (data.estado == "CONFIRMADO" && permisos.puedeVerResumen) {
        SeccionCliente(icono = AppIcons.barChart, titulo = "Resultado", subtitulo = "Ajustes aplicados") {
            val r = data.resumen
            // A confirmed count without a summary still shows the section, with every figure at 0.
            KvResultado("Entradas", r?.entradas ?: 0, "Salidas", r?.salidas ?: 0)
            Spacer(Modifier.height(8.dp))
            KvResultado("Con cambio", r?.productosConCambio ?: 0, "Sin cambio", r?.productosSinCambio ?: 0)
        }
    }

    SeccionCliente(icono = AppIcons.calendarToday, titulo = "Auditoría", subtitulo = "Responsable y fechas") {
        val r = data.resumen
        // If the summary or its evaluated figure is missing, the item count is used instead, for
        // example 12 items show "Productos evaluados: 12".
        Text("Productos evaluados: ${r?.productosEvaluados ?: data.items.orEmpty().size}", color = cs.onSurfaceVariant)
        Text("Inicio: ${formatFechaIso(data.iniciadoEn)}", color = cs.onSurfaceVariant)
        data.confirmadoEn?.let { Text("Confirmado: ${formatFechaIso(it)}", color = cs.onSurfaceVariant) }
    }

    if (esInicial) {
        SeccionCliente(
            icono = AppIcons.inventory2,
            titulo = "Productos",
            subtitulo = "${items.size} producto(s) registrado(s)",
        ) {
            TablaItems(items, deltaVisible = true, estadoVisible = true)
        }
    } else {
        // A null general-count flag is treated as false, so the subtitle names this count's
        // warehouse or falls back to the main one.
        SeccionSinTarjeta(
            icono = AppIcons.inventory2,
            titulo = "Productos a contar",
            subtitulo = if (data.conteoGeneral == true) "En todas las bodegas, indicando dónde se contó"
                else "Solo lo que está en ${data.bodegaNombre ?: "la bodega principal"}",
        ) {
            // Borrador = atención: editores, ayudas, acciones. Confirmado = referencia pura.
            val atencion = if (esBorrador) data.items.orEmpty().filter { it.requiereAtencion } else emptyList()
            // The search box appears only in a draft with more than five items: 6 items show it, 5
            // do not.
            ProductosContados(
                items = items,
                atencion = atencion,
                enSuperado = esBorrador,
                puedeEditarItems = permisos.puedeEditarItems,
                puedeQuitarItem = permisos.puedeQuitarItem,
                itemEnAccion = state.itemEnAccion,
                mostrarBuscador = esBorrador && items.size > 5,
                // Sin bodega en el conteo se toma como la principal.
                conteoEnBodegaPrincipal = data.bodegaId == null || data.bodegaPrincipal,
            )
            // Confirming needs at least one item, while adding products is always offered as long
            // as the count is a draft.
            if (esBorrador) {
                // En borrador conviven armar la revisión (sumar productos) y cerrarla.
                ZonaCerrarRevision(
                    confirmable = items.isNotEmpty(),
                    descartable = true,
                    contextoBorrador = ConteoContextoBorrador(
                        conteoGeneral = data.conteoGeneral == true,
                        aperturaParcial = data.aperturaParcial,
                    ),
                    onConfirmarRevision = callbacks.onConfirmarRevision,
                    onDescartar = null,
                )
                OutlinedButton(
                    onClick = callbacks.onAnadirProductos,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = cs.primary),
                    border = BorderStroke(AppTheme.borders.side, cs.primary),
                    modifier = Modifier.semantics { contentDescription = "Añadir productos al conteo" },
                ) {
                    IconoUi(AppIcons.add, null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(6.dp))
                    Text("Añadir productos")
                }
            }
        }
    }
}
