package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ImpresionInlineBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppStatusLoadingIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// Documento de la cotización: cabecera con acciones, banner de impresión,
// botón de despacho y el ticket (o los estados de error y carga).
@Composable
fun CotizacionDocumentoContent(
    state: CotizacionDetalleUiState,
    onCerrar: () -> Unit,
    onRecargar: () -> Unit,
    modifier: Modifier = Modifier,
    onImprimir: (() -> Unit)? = null,
    onCompartir: (() -> Unit)? = null,
    onDespachar: () -> Unit = {},
    onCerrarImpresion: () -> Unit = {},
) {
    val colors = AppTheme.colorScheme
    val cabecera = state.cabecera

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    end = Dimens.spaceMedium,
                    top = Dimens.spaceLarge,
                    bottom = Dimens.spaceLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top,
        ) {
            // The weight lets the title column take whatever width the buttons leave, so long
            // document or client names are cut with an ellipsis and never push the actions off the
            // row.
            Column(Modifier.weight(1f)) {
                AppText(
                    text = cabecera?.documento ?: "Cotización",
                    style = AppTheme.typography.titleLarge,
                    color = colors.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (cabecera != null) {
                    AppText(
                        text = cabecera.cliente,
                        style = AppTheme.typography.bodyMedium,
                        color = colors.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    AppText(
                        text = "Emisión ${fechaCotizacion(cabecera.fechaEmision)}",
                        style = AppTheme.typography.labelSmall,
                        color = colors.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            // Document actions stay hidden until a header exists, and also when the caller passes
            // no callback.
            if (onImprimir != null && cabecera != null) {
                AppTooltip(text = "Imprimir ticket") {
                    AppIconButton(
                        onClick = onImprimir,
                        enabled = state.accionesDocumento &&
                            state.impresion !is EstadoImpresion.Imprimiendo,
                    ) {
                        AppIcon(AppIcons.print)
                    }
                }
            }
            if (onCompartir != null && cabecera != null) {
                AppTooltip(text = "Compartir documento") {
                    AppIconButton(
                        onClick = onCompartir,
                        enabled = state.accionesDocumento && !state.generandoCompartir,
                    ) {
                        if (state.generandoCompartir) {
                            AppStatusLoadingIndicator(size = Dimens.iconSmall)
                        } else {
                            AppIcon(AppIcons.share)
                        }
                    }
                }
            }
            AppToolbarButton(
                onClick = onRecargar,
                label = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isLoading,
            )
            AppTooltip(text = "Cerrar (Esc)") {
                AppToolbarButton(
                    onClick = onCerrar,
                    label = "Cerrar",
                    icon = AppIcons.close,
                )
            }
        }

        // Barra de progreso mientras se recarga el documento ya mostrado.
        if (cabecera != null && state.isLoading) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }

        // Banner inline del estado de impresión.
        ImpresionInlineBanner(
            estado = state.impresion,
            onCerrar = onCerrarImpresion,
            modifier = Modifier.padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceMedium,
            ),
        )

        // The dispatch button depends only on puedeDespachar, not on the header, so it can show
        // above the loading or error views.
        if (state.puedeDespachar) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = Dimens.spaceExtraLarge,
                        end = Dimens.spaceExtraLarge,
                        bottom = Dimens.spaceMedium,
                    ),
                horizontalArrangement = Arrangement.Start,
            ) {
                AppButton(
                    onClick = onDespachar,
                    content = { despacharButtonContent() },
                )
            }
        }

        when {
            // Branch order matters. An error with no header yet replaces the whole body, but once
            // a header exists an error never hides the ticket and falls to the last branch.
            cabecera == null && state.error != null -> {
                ErrorStateView(
                    message = state.error,
                    onRetry = onRecargar,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // No header and no error means the first load is still running, so placeholders fill
            // the body.
            cabecera == null -> {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    ShimmerBlock(260.dp)
                    ShimmerBlock(320.dp)
                }
            }

            else -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(
                            start = Dimens.spaceExtraLarge,
                            end = Dimens.spaceExtraLarge,
                            bottom = Dimens.spaceExtraLarge * 2,
                        ),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // Error no bloqueante del detalle: se muestra sobre el ticket
                    // que ya cargó en vez de reemplazar todo el contenido.
                    if (state.detalle != null) {
                        // This banner appears only once the detail has loaded. With no detail, the
                        // error reaches the ticket through hasError instead, so it is never shown
                        // twice.
                        state.error?.let { err ->
                            ErrorSeccionView(
                                message = err,
                                onReintentar = onRecargar,
                                isLoading = state.isLoading,
                            )
                        }
                    }
                    TicketCotizacion(
                        cabecera = cabecera,
                        detalle = state.detalle,
                        isLoading = state.isLoading,
                        hasError = state.error != null,
                        onRecargar = onRecargar,
                    )
                    // The closing notice needs the loaded detail and appears only after it
                    // arrives.
                    state.detalle?.let { detalle ->
                        AvisoCierre(estado = cabecera.estado, detalle = detalle)
                    }
                }
            }
        }
    }
}
