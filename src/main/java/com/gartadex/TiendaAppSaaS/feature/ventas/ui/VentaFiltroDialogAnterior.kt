/*
 * Draws the sales filter dialog from a VentaFiltroDraft held by the caller. Every control builds a
 * copy of the draft with its field changed and passes it to onUpdateDraft, and nothing is stored
 * locally. Some choices clear a competing field: estado and modalidad reset estadoPago, estadoPago
 * resets modalidad, and turning on pending collection replaces the whole draft except the date
 * range. The bottom buttons either clear or apply, and their enablement comes from the draft and
 * from hayFiltros and habiaFiltros. Two previews open VentaFiltroDialog, one with a date-range
 * draft and one with a product already chosen.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui
// Cuerpo de VentaFiltroDialog y previews de otra versión de VentaFiltroDraft (filtros como texto), movidos tal cual
// desde VentaFiltroDialog.kt (fuera del build). El diálogo usa ahora VentaFiltroDialogContent.
@androidx.compose.runtime.Composable
private fun VentaFiltroDialogCuerpoAnterior(
    cs: androidx.compose.material3.ColorScheme, draft: VentaFiltroDraft, hoy: kotlinx.datetime.LocalDate,
    onUpdateDraft: (VentaFiltroDraft) -> Unit, onAplicar: () -> Unit, onLimpiar: () -> Unit, onDismiss: () -> Unit,
    productoDisponible: Boolean, productoQuery: String, productoSugerencias: List<ProductoFiltroOpcion>,
    onProductoQueryChange: (String) -> Unit, onProductoElegido: (ProductoFiltroOpcion?) -> Unit,
    hayFiltros: Boolean, habiaFiltros: Boolean,
) {
    AppDialog(
        onDismiss = onDismiss,
        widthDp = Dimens.reportDetailDialogWidth,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(
                "Filtrar ventas",
                style = AppTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurface,
            )
            // Producto (solo si el plan habilita multi_producto_venta).
            if (productoDisponible) {
                // The picker's label is the draft's product name, or empty when that name is null
                // or empty.
                Seccion("Producto") {
                    ProductoFiltroPicker(
                        query = productoQuery,
                        label = draft.productoNombre?.takeIf { it.isNotEmpty() } ?: "",
                        sugerencias = productoSugerencias,
                        onQueryChange = onProductoQueryChange,
                        onElegido = onProductoElegido,
                        onLimpiar = onLimpiar,
                    )
                }
            }
            Seccion("Estado") {
                OpcionesSegmento(
                    opciones =
                        listOf("Todos" to null) +
                            listOf(
                                "Pagadas" to "pagado",
                                "Pagos pend." to "pendiente",
                                "Parciales" to "parcial",
                                "Canceladas" to "cancelado",
                            ),
                    seleccionado = draft.estado,
                    onSeleccion = { onUpdateDraft(draft.copy(estado = it, estadoPago = null)) },
                )
            }
            // Tipo changes only its own field.
            Seccion("Tipo") {
                OpcionesSegmento(
                    opciones =
                        listOf("Todas" to null) +
                            listOf("Cobros" to "venta", "Devoluciones" to "devolucion"),
                    seleccionado = draft.tipo,
                    onSeleccion = { onUpdateDraft(draft.copy(tipo = it)) },
                )
            }
            Seccion("Modalidad") {
                OpcionesSegmento(
                    opciones =
                        listOf("Todas" to null) +
                            listOf("Contado" to "contado", "Fiado" to "fiado"),
                    seleccionado = draft.modalidad,
                    onSeleccion = { onUpdateDraft(draft.copy(modalidad = it, estadoPago = null)) },
                )
            }
            // Options come from EstadoPagoFiltro.entries with their etiqueta. Picking one clears
            // modalidad, just as picking a modalidad clears estadoPago, so choosing Fiado and then
            // a payment state leaves modalidad null.
            Seccion("Estado de pago") {
                OpcionesSegmento(
                    opciones =
                        listOf("Todos" to null) +
                            EstadoPagoFiltro.entries.map { it.etiqueta to it },
                    seleccionado = draft.estadoPago,
                    onSeleccion = { onUpdateDraft(draft.copy(estadoPago = it, modalidad = null)) },
                )
            }
            // Chip "Pendientes de cobro": al activarlo deja un único criterio activo.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceTiny)) {
                // Toggling on builds a fresh VentaFiltroDraft with only pendientesCobro and the
                // two dates, so a draft with estado pagado and tipo devolucion loses both.
                // Toggling off keeps every other field.
                AppChip(
                    label = "Pendientes de cobro",
                    active = draft.pendientesCobro,
                    onClick = {
                        onUpdateDraft(
                            if (draft.pendientesCobro) {
                                // Turning off flips just the flag and restores nothing that was
                                // dropped when it was turned on.
                                draft.copy(pendientesCobro = false)
                            } else {
                                // La activa pisa los demás criterios y conserva
                                // el rango de fechas.
                                VentaFiltroDraft(
                                    pendientesCobro = true,
                                    desde = draft.desde,
                                    hasta = draft.hasta,
                                )
                            },
                        )
                    },
                )
                AppText(
                    "No depende de los filtros de arriba.",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            // Flag "Con devolución": un chip porque tiene forma de booleano y
            // combina libremente con el resto de los filtros.
            AppChip(
                label = "Con devolución",
                active = draft.conDevolucion,
                onClick = { onUpdateDraft(draft.copy(conDevolucion = !draft.conDevolucion)) },
            )
            // Filtro de estado logístico: la etiqueta visible sale de
            // `estadoLogisticoEtiqueta`.
            Seccion("Estado logístico") {
                // Both the stored value and the label lookup use each VGLEstadoLogistico entry's
                // valor string.
                OpcionesSegmento(
                    opciones =
                        listOf("Todos" to null) +
                            VGLEstadoLogistico.entries.map {
                                estadoLogisticoEtiqueta(it.valor) to it.valor
                            },
                    seleccionado = draft.estadoLogistico,
                    onSeleccion = { onUpdateDraft(draft.copy(estadoLogistico = it)) },
                )
            }
            // onRango writes desde and hasta in a single copy, so both dates reach the draft in
            // the same update.
            Seccion("Fechas") {
                FiltroRangoFechas(
                    desde = draft.desde,
                    hasta = draft.hasta,
                    hoy = hoy,
                    onRango = { d, h -> onUpdateDraft(draft.copy(desde = d, hasta = h)) },
                )
            }
            // Ordenamiento: sin orden elegido se muestra "Más recientes".
            Seccion("Orden") {
                // The field shows VentaOrden.nombre of the current order. The option list starts
                // with a null entry labelled as most recent, followed by every VentaOrden's valor
                // and nombre.
                AppSelectorCampo(
                    etiqueta = VentaOrden.nombre(draft.orden),
                    onLimpiar =
                        if (draft.orden != null) {
                            { onUpdateDraft(draft.copy(orden = null)) }
                        } else {
                            // With no order chosen there is nothing to clear, so no clear action
                            // is passed.
                            null
                        },
                    opciones =
                        listOf<Pair<String?, String>>(null to "Más recientes") +
                            VentaOrden.entries.map { it.valor to it.nombre },
                    seleccionado = draft.orden,
                    onSeleccion = { onUpdateDraft(draft.copy(orden = it)) },
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // When habiaFiltros is true, the button reads Quitar and calls onLimpiar;
                // otherwise it resets the draft through onUpdateDraft. It is enabled if
                // habiaFiltros holds or any non-date field is set. The dates are left out of that
                // check because the reset keeps them.
                AppButton(
                    text = if (habiaFiltros) "Quitar" else "Limpiar",
                    onClick = {
                        if (habiaFiltros) {
                            onLimpiar()
                        } else {
                            // Keeps desde and hasta and drops every other field to its default.
                            onUpdateDraft(VentaFiltroDraft(desde = draft.desde, hasta = draft.hasta))
                        }
                    },
                    enabled =
                        habiaFiltros ||
                            draft.productoId != null ||
                            draft.estado != null ||
                            draft.tipo != null ||
                            draft.modalidad != null ||
                            draft.estadoPago != null ||
                            draft.pendientesCobro ||
                            draft.conDevolucion ||
                            draft.estadoLogistico != null ||
                            draft.orden != null,
                    variant = AppButtonVariant.Tertiary,
                )
                // Enabled when hayFiltros or habiaFiltros holds, so an emptied draft can still be
                // applied while habiaFiltros is true.
                AppButton(
                    text = "Aplicar",
                    onClick = onAplicar,
                    enabled = habiaFiltros || hayFiltros,
                )
            }
        }
    }
}

@Preview(widthDp = 800, heightDp = 760, name = "Filtros de ventas")
@Composable
private fun VentaFiltroDialogPreview() {
    TiendaAppSaaSTheme {
        // The date range ends on the same day passed as hoy, and usuario takes the first entry of
        // usuarios.
        VentaFiltroDialog(
            draft = VentaFiltroDraft(desde = "2026-06-15", hasta = "2026-07-15", usuario = "Todos"),
            usuarios = listOf("Todos", "usuario1@correo.example", "usuario2@correo.example"),
            productos = listOf(
                ProductoFiltroOpcion(id = 1L, nombre = "Coca-Cola 600ml", codigo = "7501055363353"),
                ProductoFiltroOpcion(id = 2L, nombre = "Agua Ciel 1L"),
            ),
            onUpdateDraft = { },
            hoy = LocalDate(2026, 7, 15),
            onAplicar = { },
            onLimpiar = { },
            onCancelar = { },
        )
    }
}

@Preview(widthDp = 800, heightDp = 760, name = "Filtros de ventas con producto elegido")
@Composable
private fun VentaFiltroDialogProductoPreview() {
    TiendaAppSaaSTheme {
        // productoId 2 matches the second listed option, so the preview shows a product already
        // chosen.
        VentaFiltroDialog(
            draft = VentaFiltroDraft(productoId = 2L),
            usuarios = listOf("Todos"),
            productos = listOf(
                ProductoFiltroOpcion(id = 1L, nombre = "Coca-Cola 600ml", codigo = "7501055363353"),
                ProductoFiltroOpcion(id = 2L, nombre = "Agua Ciel 1L"),
                ProductoFiltroOpcion(id = 3L, nombre = "Papel Higiénico Ultra"),
            ),
            onUpdateDraft = { },
            hoy = LocalDate(2026, 7, 15),
            onAplicar = { },
            onLimpiar = { },
            onCancelar = { },
        )
    }
}
