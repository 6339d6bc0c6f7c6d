package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

import kotlinx.datetime.LocalDate

// Content of the advanced sales filter dialog: header, two columns of sections and action buttons.
@Composable
private fun VentaFiltroDialogContent(
    cs: ColorScheme,
    hayFiltros: Boolean,
    onLimpiar: () -> Unit,
    filtrosCount: Int,
    productoDisponible: Boolean,
    draft: VentaFiltroDraft,
    onUpdateDraft: (VentaFiltroDraft) -> Unit,
    productoQuery: String,
    productoSugerencias: List<Producto>,
    onProductoQueryChange: (String) -> Unit,
    onProductoElegido: (Producto?) -> Unit,
    hoy: LocalDate,
    onDismiss: () -> Unit,
    onAplicar: () -> Unit,
    habiaFiltros: Boolean,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // Header
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                vectorIcon = AppIcons.filterList,
                iconOnlyDesc = null,
                tint = cs.primary,
            )
            // weight(1f) lets the title block take the free width, which keeps the clear button
            // pinned to the end of the header row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    text = "Filtros avanzados",
                    textStyle = AppTheme.typography.titleLarge,
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                )
                // When the count is zero the subtitle is hidden. Otherwise both words take the
                // plural unless the count is exactly 1, e.g. 1 gives "1 filtro activo" and 3 gives
                // "3 filtros activos".
                if (filtrosCount > 0) {
                    AppText(
                        text = "${filtrosCount} filtro${if (filtrosCount == 1) "" else "s"} activo${if (filtrosCount == 1) "" else "s"}",
                        textStyle = AppTheme.typography.labelSmall,
                        color = cs.primary,
                    )
                }
            }
            // The clear action is offered only while hayFiltros is true. Apply instead also looks
            // at habiaFiltros.
            if (hayFiltros) {
                AppTextButton(
                    text = { limpiarContent(cs, this) },
                    onClick = onLimpiar,
                )
            }
        }

        AppDivider()

        // Two columns
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge * 2),
            verticalAlignment = Alignment.Top,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = Dimens.dialogMaxHeight)
                .verticalScroll(rememberScrollState()),
        ) {
            // Left column
            Column(
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                modifier = Modifier.weight(1f),
            ) {
                // The product section also appears when the draft already holds a productoId, so a
                // chosen product stays visible and removable even when product search is not
                // available.
                if (productoDisponible || draft.productoId != null) {
                    Seccion(titulo = "Producto") {
                        productoContent(draft, productoQuery, productoSugerencias, onProductoQueryChange, onProductoElegido, this)
                    }
                }

                // The draft is never mutated in place. Each selection builds a copy with one field
                // changed and hands it to onUpdateDraft, so the caller owns the draft state and
                // must pass the new one back for the chips to reflect it.
                SeccionChips(
                    titulo = "Estado de venta",
                    opciones = listOf(
                        EstadoVenta.CONFIRMADA to "Confirmada",
                        EstadoVenta.BORRADOR to "Borrador",
                        EstadoVenta.ANULADA to "Anulada",
                    ),
                    seleccionado = draft.estado,
                    onSeleccion = { onUpdateDraft(draft.copy(estado = it)) },
                )

                SeccionChips(
                    titulo = "Tipo de venta",
                    opciones = listOf(
                        TipoVenta.DIRECTA to "Directa",
                        TipoVenta.CON_PREPARACION to "Con preparación",
                        TipoVenta.CON_PREP_Y_ENTREGA to "Con prep. y entrega",
                    ),
                    seleccionado = draft.tipo,
                    onSeleccion = { onUpdateDraft(draft.copy(tipo = it)) },
                )

                SeccionChips(
                    titulo = "Modalidad de pago",
                    opciones = listOf(
                        ModalidadPago.CONTADO to "Contado",
                        ModalidadPago.ABONADO to "Abonado",
                        ModalidadPago.CREDITO to "Crédito",
                    ),
                    seleccionado = draft.modalidad,
                    onSeleccion = { onUpdateDraft(draft.copy(modalidad = it)) },
                )

                Seccion(titulo = "Estado de pago") {
                    estadoPagoContent(draft, onUpdateDraft, this)
                }

                Seccion(titulo = "Devoluciones") {
                    devolucionesContent(draft, onUpdateDraft, this)
                }
            }

            // Right column
            Column(
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                modifier = Modifier.weight(1f),
            ) {
                // Only DIRECTA disables the logistic section; any other draft.tipo value enables
                // it. The section is still drawn either way, with the flag passed into
                // logisticoContent.
                val logisticoHabilitado = draft.tipo != TipoVenta.DIRECTA
                Seccion(titulo = "Estado logístico") {
                    logisticoContent(logisticoHabilitado, cs, draft, onUpdateDraft, this)
                }

                SeccionFecha(draft, hoy, onUpdateDraft)

                Seccion(titulo = "Ordenar por") {
                    ordenarContent(draft, onUpdateDraft, this)
                }
            }
        }

        AppDivider()

        // Buttons
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth(),
        ) {
            AppTextButton(
                text = { },
                onClick = onDismiss,
            )
            // Apply stays enabled when filters existed before the dialog opened, even if none
            // remain now. This lets the user clear every filter and apply that empty state. It is
            // disabled only when there were no filters before and there are none now.
            AppButton(
                onClick = onAplicar,
                enabled = hayFiltros || habiaFiltros,
                text = { aplicarContent(filtrosCount, this) },
            )
        }
    }
}
