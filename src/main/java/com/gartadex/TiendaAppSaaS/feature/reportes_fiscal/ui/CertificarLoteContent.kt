package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoCertificacionCf
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LotesConsolidacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

// Pantalla para armar y certificar lotes de ventas de contado a consumidor final.
@Composable
fun CertificarLoteContent(
    state: ReporteFiscalUiState,
    actions: CertificarLoteActions,
    ventaPreview: (@Composable (Long, Modifier) -> Unit)?,
) {
    val colores = AppTheme.colorScheme
    val candidatos = state.candidatos
    val lotes = state.lotes
    val certificando = state.certificandoLotes

    // Built only when the candidate list changes. Each lote's total is looked up by sale id here.
    // If two candidates share a ventaId, associateBy keeps the last one.
    val porId = remember(candidatos) { candidatos.associateBy { it.ventaId } }
    // Open state is keyed by the lote's list of sale ids, not its position. A card stays open
    // while its ids are unchanged, even if it moves. A lote whose ids change after reorganizing or
    // excluding starts closed. The same id list in "En proceso" and "Lotes" shares one open state.
    val lotesAbiertos = remember { mutableStateOf<Set<List<Long>>>(emptySet()) }
    var verNoConsolidables by remember { mutableStateOf(false) }
    var verResueltas by remember { mutableStateOf(false) }
    var verCertificados by remember { mutableStateOf(false) }

    // Counts ids across all lotes. A sale listed in two lotes would be counted twice.
    val ventasEnLotes = lotes.sumOf { it.ventaIds.size }
    // Starts at zero, so no lotes gives a zero total. Lotes of 30.00 and 12.50 give 42.50.
    // Excluded, individual and resolved sales do not count.
    val totalLotes = lotes.fold(Decimal.ZERO) { acc, lote -> acc.mas(totalDe(lote, porId)) }
    // Keeps candidate order, not the order in which sales were excluded.
    val fueraDeLote = candidatos.filter { it.ventaId in state.excluidas }
    // Only sales pending an individual invoice. Certified or voided ones go to "Ya resueltas".
    val noConsolidables =
        candidatos.filter { it.estadoCertificacion == EstadoCertificacionCf.INDIVIDUAL_PENDIENTE }
    val resueltas = candidatos.filter {
        it.estadoCertificacion == EstadoCertificacionCf.CERTIFICADA ||
            it.estadoCertificacion == EstadoCertificacionCf.ANULADA
    }

    // "En proceso" y "Certificados" se agrupan por documento; "No consolidables" y
    // "Ya resueltas" siguen siendo filas individuales.
    val enProceso = remember(candidatos) {
        // Recomputed only when candidatos changes. A status change appears here only when a new
        // candidate list arrives.
        LotesConsolidacion.agruparPorDocumento(candidatos, EstadoCertificacionCf.EN_PROCESO)
    }
    val certificados = remember(candidatos) {
        LotesConsolidacion.agruparPorDocumento(candidatos, EstadoCertificacionCf.CONSOLIDADA)
    }

    // The label is compared with the literal "Hoy" below. If etiquetaDia returns different text
    // for today, the subtitle and empty message fall into the "other day" wording.
    val etiquetaFecha = etiquetaDia(state.fechaLote, state.hoy)
    // With no preview composable, rows get no way to open a sale that could not be shown.
    val verVenta = if (ventaPreview != null) actions.verVenta else null

    // Diálogo de confirmación de certificación.
    state.confirmacionLotes?.let { aConfirmar ->
        val totalAConfirmar =
            aConfirmar.fold(Decimal.ZERO) { acc, lote -> acc.mas(totalDe(lote, porId)) }
        // Shown whenever there are lotes waiting for confirmation. The total covers only those
        // lotes, so confirming a single lote shows that lote's amount, not the whole day.
        ConfirmarCertificacionDialog(
            lotes = aConfirmar,
            total = totalAConfirmar,
            onConfirmar = actions.confirmar,
            onCancelar = actions.cancelarConfirmacion,
        )
    }

    Column(modifier = Modifier.fillMaxSize()) {
        FiscalSubHeaderLote(
            subtitle = if (etiquetaFecha == "Hoy") {
                "Ventas de hoy a consumidor final"
            } else {
                "Ventas de ${etiquetaFecha.lowercase()} a consumidor final"
            },
            onVolver = actions.volver,
            onRecargar = if (certificando) null else actions.recargar,
            cargando = state.isCargandoLote && candidatos.isNotEmpty(),
        )

        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Order matters. While loading with no candidates the spinner wins over an error, and
            // the error view only appears once loading stops.
            when {
                state.isCargandoLote && candidatos.isEmpty() ->
                    AppCircularProgressIndicator(modifier = Modifier.align(Alignment.Center))

                state.errorLote != null && candidatos.isEmpty() ->
                    StateViewContent(
                        icon = AppIcons.CloudOff,
                        iconTint = colores.onSurfaceVariant,
                        title = "No se pudieron cargar las ventas",
                        description = state.errorLote,
                        actionLabel = "Reintentar",
                        onAction = actions.recargar,
                        isActionLoading = state.isCargandoLote,
                    )

                candidatos.isEmpty() ->
                    Column(
                        modifier = Modifier.fillMaxSize().padding(horizontal = Dimens.spaceExtraLarge),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                    ) {
                        // The day picker stays available on an empty day so another day can be
                        // chosen.
                        Box(modifier = Modifier.widthIn(max = 420.dp)) {
                            SelectorDiaLote(
                                fecha = state.fechaLote,
                                hoy = state.hoy,
                                habilitado = !certificando,
                                onFechaChange = actions.fecha,
                            )
                        }
                        StateViewContent(
                            icon = AppIcons.ReceiptLong,
                            iconTint = colores.onSurfaceVariant,
                            title = if (etiquetaFecha == "Hoy") {
                                "No hay ventas hoy"
                            } else {
                                "No hay ventas ese día"
                            },
                            description = "Cuando registres ventas de contado a consumidor " +
                                "final, acá se arman los lotes.",
                        )
                    }

                else ->
                    // Layout dos columnas: resumen y controles (40%) | lotes y preview de venta (60%)
                    Row(
                        modifier = Modifier.fillMaxSize()
                            .padding(horizontal = Dimens.spaceExtraLarge),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                    ) {
                        // Columna izquierda: resumen, selectores y secciones plegables
                        Column(
                            modifier = Modifier
                                .weight(0.4f)
                                .fillMaxHeight()
                                .verticalScroll(rememberScrollState())
                                .padding(bottom = Dimens.spaceExtraLarge),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        ) {
                            // With candidates loaded, an error is shown inline and the existing
                            // list stays visible.
                            if (state.errorLote != null) {
                                AppText(
                                    text = state.errorLote!!,
                                    color = colores.error,
                                    style = AppTheme.typography.bodySmall,
                                )
                            }

                            ResumenAhorro(
                                totalLotes = lotes.size,
                                totalVentas = ventasEnLotes,
                                totalVentasMonto = totalLotes,
                                dia = etiquetaFecha,
                            )

                            SelectorDiaLote(
                                fecha = state.fechaLote,
                                hoy = state.hoy,
                                habilitado = !certificando,
                                onFechaChange = actions.fecha,
                            )

                            SelectorTamanoLote(
                                tamano = state.tamanoLote,
                                habilitado = !certificando,
                                onChange = actions.tamano,
                            )

                            FueraDeLoteCard(
                                fueraDeLote = fueraDeLote,
                                habilitado = !certificando,
                                onReincluir = actions.reincluir,
                                onReorganizar = actions.reorganizar,
                                onVerVenta = verVenta,
                            )

                            val certKey = verCertificados
                            // Remembered so the toggle lambda stays the same object across
                            // recompositions. It still reads and writes the current state.
                            val certOnToggle = remember { { verCertificados = !verCertificados } }
                            CertificadosCard(
                                certificados = certificados,
                                expandido = certKey,
                                onToggle = certOnToggle,
                            )

                            SeccionPlegable(
                                icon = AppIcons.Person,
                                tint = colores.getWarningAccent(),
                                titulo = "Van con factura individual",
                                descripcion = "Crédito, Q50 o más, o con NIT",
                                filas = noConsolidables,
                                expandido = verNoConsolidables,
                                onToggle = {
                                    verNoConsolidables = !verNoConsolidables
                                },
                                onVerVenta = verVenta,
                            )

                            SeccionPlegable(
                                icon = AppIcons.TaskAlt,
                                tint = colores.getSuccessGreen(),
                                titulo = "Ya resueltas",
                                descripcion = "Con factura individual o anuladas",
                                filas = resueltas,
                                expandido = verResueltas,
                                onToggle = {
                                    verResueltas = !verResueltas
                                },
                                onVerVenta = verVenta,
                            )
                        }

                        // Columna derecha: lotes, con el preview de venta encima
                        Box(
                            modifier = Modifier
                                .weight(0.6f)
                                .fillMaxHeight(),
                        ) {
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(bottom = Dimens.spaceExtraLarge),
                                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                            ) {
                                if (enProceso.isNotEmpty()) {
                                    item {
                                        SectionHeaderCertificar(
                                            title = "En proceso (${enProceso.size})",
                                            modifier = Modifier.padding(bottom = Dimens.spaceSmall),
                                        )
                                    }
                                    // Numbering restarts at 1 here, separate from the "Lotes"
                                    // section. Lotes in process cannot be certified, reorganized
                                    // or edited, so these callbacks do nothing and the card never
                                    // shows the certifying spinner.
                                    itemsIndexed(items = enProceso) { indice, lote ->
                                        LoteCertificacionCard(
                                            numero = indice + 1,
                                            lote = lote,
                                            total = totalDe(lote, porId),
                                            expandido = lote.ventaIds in lotesAbiertos.value,
                                            habilitado = !certificando,
                                            isCertificando = false,
                                            onCertificar = { /* Ya está en proceso */ },
                                            onReorganizar = { /* Ya está en proceso */ },
                                            onToggleExpandir = {
                                                lotesAbiertos.value =
                                                    if (lote.ventaIds in lotesAbiertos.value) {
                                                        // Wrapping the list in setOf makes it a single
                                                        // element of the set, not a collection of elements
                                                        // to remove.
                                                        lotesAbiertos.value - setOf(lote.ventaIds)
                                                    } else {
                                                        lotesAbiertos.value + setOf(lote.ventaIds)
                                                    }
                                            },
                                            onExcluirVenta = { /* No aplica en proceso */ },
                                            onVerVenta = verVenta,
                                        )
                                    }
                                }

                                if (lotes.isNotEmpty()) {
                                    item {
                                        SectionHeaderCertificar(
                                            title = "Lotes (${lotes.size})",
                                            modifier = Modifier.padding(
                                                top = Dimens.spaceMedium,
                                                bottom = Dimens.spaceSmall,
                                            ),
                                        )
                                    }
                                    // The number is the position within this section, starting at
                                    // 1. The spinner only lands on the right card if
                                    // certificacionActual counts lotes in this same order.
                                    itemsIndexed(items = lotes) { indice, lote ->
                                        LoteCertificacionCard(
                                            numero = indice + 1,
                                            lote = lote,
                                            total = totalDe(lote, porId),
                                            expandido = lote.ventaIds in lotesAbiertos.value,
                                            habilitado = !certificando,
                                            isCertificando = certificando &&
                                                state.certificacionActual == indice + 1,
                                            onCertificar = { actions.certificarUno(lote) },
                                            onReorganizar = { actions.reorganizar(lote) },
                                            onToggleExpandir = {
                                                lotesAbiertos.value =
                                                    if (lote.ventaIds in lotesAbiertos.value) {
                                                        lotesAbiertos.value - setOf(lote.ventaIds)
                                                    } else {
                                                        lotesAbiertos.value + setOf(lote.ventaIds)
                                                    }
                                            },
                                            onExcluirVenta = { ventaId ->
                                                actions.excluirVenta(lote, ventaId)
                                            },
                                            onVerVenta = verVenta,
                                        )
                                    }
                                }
                            }

                            // Venta preview overlay (si hay ventaId seleccionado)
                            val ventaId = state.ventaPreviewId
                            // Drawn after the LazyColumn in the same Box, so it covers the lotes
                            // list. It needs both a selected sale and a preview composable.
                            if (ventaId != null && ventaPreview != null) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(bottom = Dimens.spaceLarge)
                                        .shadow(elevation = 6.dp, shape = AppTheme.shapes.large)
                                        .clip(AppTheme.shapes.large)
                                        .background(colores.background),
                                ) {
                                    ventaPreview(ventaId, Modifier.fillMaxSize())
                                }
                            }
                        }
                    }
            }
        }

        // Barra de acción inferior
        if (candidatos.isNotEmpty()) {
            // The action bar only appears when there are candidates, matching the loading, error
            // and empty states above that have nothing to certify.
            AppDivider()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colores.surface)
                    .padding(
                        horizontal = Dimens.spaceExtraLarge,
                        vertical = Dimens.spaceLarge,
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    // While certifying this shows progress, for example "Certificando lote 2 de
                    // 5". Otherwise it shows counts, for example "7 ventas en 1 lote".
                    AppText(
                        text = if (certificando) {
                            "Certificando lote ${state.certificacionActual} de ${state.certificacionTotal}"
                        } else {
                            "$ventasEnLotes ventas en ${lotes.size} ${
                                if (lotes.size == 1) "lote" else "lotes"
                            }"
                        },
                        color = colores.onSurfaceVariant,
                        style = AppTheme.typography.labelMedium,
                    )
                    // This is the sum over lotes only, the same figure as the summary card.
                    AppText(
                        text = totalLotes.formatCurrencyWithSymbol(),
                        color = colores.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = AppTheme.typography.titleMedium.merge(TNUM_FISCAL),
                    )
                }
                // Disabled with no lotes, and while a run is in progress so a second run cannot
                // start on top of it.
                AppButton(
                    onClick = actions.certificarTodos,
                    enabled = lotes.isNotEmpty() && !certificando,
                ) {
                    if (certificando) {
                        AppCircularProgressIndicator(
                            modifier = Modifier
                                .heightIn(min = 16.dp)
                                .widthIn(min = 16.dp),
                            strokeWidth = 2.dp,
                        )
                        Spacer(Modifier.size(Dimens.spaceSmall))
                    }
                    // The label uses singular for exactly one lote: "Certificar 1 lote",
                    // "Certificar 3 lotes".
                    AppText(
                        text = if (certificando) {
                            "Certificando…"
                        } else {
                            "Certificar ${lotes.size} ${if (lotes.size == 1) "lote" else "lotes"}"
                        },
                    )
                }
            }
        }
    }
}
