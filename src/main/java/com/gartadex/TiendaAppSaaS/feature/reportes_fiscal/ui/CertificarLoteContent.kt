/*
 * Renders the screen that groups cash sales to final consumers into lots and sends them for
 * certification, reading everything from ReporteFiscalUiState and reporting every user action
 * through CertificarLoteActions. The top composable derives counts, totals and filtered lists from
 * the candidate sales, then picks one of four bodies in order: loading, error, empty, or a
 * two-column layout with summary and controls on the left and the lot list on the right. It keeps
 * only local view state: which lots are expanded and which collapsible sections are open. A single
 * `certificandoLotes` flag is passed down as `habilitado` or `certificando` so that, while a run
 * is in progress, selectors, toggles and action buttons are disabled and lot cards collapse. Lot
 * totals are always rebuilt from the candidate map by `totalDe`, so a sale id with no matching
 * candidate adds zero.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.AutoMode
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoCertificacionCf
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.EstadoLote
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteConsolidacion
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LoteEmitido
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LotesConsolidacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumb
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBreadcrumbEntry
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPrimaryButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import java.util.Locale
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus

// Pantalla para armar y certificar lotes de ventas de contado a consumidor final.
@Composable
fun CertificarLoteContent(
    state: ReporteFiscalUiState,
    actions: CertificarLoteActions,
    ventaPreview: (@Composable (Long, Modifier) -> Unit)?,
) {
    // Theme colours are read once here and reused by every branch below.
    val colores = AppTheme.colorScheme
    val candidatos = state.candidatos
    val lotes = state.lotes
    val certificando = state.certificandoLotes

    // Index from sale id to candidate, rebuilt only when the `candidatos` instance changes; with
    // duplicate ids `associateBy` keeps the last one. It is the single lookup used both to total a
    // lot and to resolve the sales a lot card lists.
    val porId = remember(candidatos) { candidatos.associateBy { it.ventaId } }
    // Expanded lots are keyed by their whole `ventaIds` list, which compares by content. If a sale
    // is excluded or the lot is regrouped, its key changes and the card shows as collapsed again.
    // The set is shared by the "En proceso" and "Lotes" sections and has no remember key, so it
    // survives reloads.
    val lotesAbiertos = remember { mutableStateOf<Set<List<Long>>>(emptySet()) }
    // Open or closed flags for the three collapsible cards in the left column; they start closed
    // and reset only when this composable leaves composition.
    var verNoConsolidables by remember { mutableStateOf(false) }
    var verResueltas by remember { mutableStateOf(false) }
    var verCertificados by remember { mutableStateOf(false) }

    // Number of sales inside current lots; for two lots holding 3 and 2 ids this is 5, whatever
    // the candidate map contains.
    val ventasEnLotes = lotes.sumOf { it.ventaIds.size }
    // Grand total of all lots, summing each lot through `totalDe`; with lots totalling 20.00 and
    // 15.50 it is 35.50. An empty lot list gives zero.
    val totalLotes = lotes.fold(Decimal.ZERO) { acc, lote -> acc.mas(totalDe(lote, porId)) }
    // Sales the user pulled out of the lots, kept in the order of `candidatos` rather than the
    // order of `state.excluidas`.
    val fueraDeLote = candidatos.filter { it.ventaId in state.excluidas }
    // Only INDIVIDUAL_PENDIENTE sales go to the "individual invoice" section; other states are not
    // listed in it.
    val noConsolidables =
        candidatos.filter { it.estadoCertificacion == EstadoCertificacionCf.INDIVIDUAL_PENDIENTE }
    // Sales already settled either by certification or by annulment share one read-only section.
    val resueltas = candidatos.filter {
        it.estadoCertificacion == EstadoCertificacionCf.CERTIFICADA ||
            it.estadoCertificacion == EstadoCertificacionCf.ANULADA
    }

    // "En proceso" y "Certificados" se agrupan por documento; "No consolidables" y
    // "Ya resueltas" siguen siendo filas individuales.
    val enProceso = remember(candidatos) {
        // Both groupings are recomputed only when the candidate list changes; the result items
        // expose `.lote`, which feeds the cards and the expansion key.
        LotesConsolidacion.agruparPorDocumento(candidatos, EstadoCertificacionCf.EN_PROCESO)
    }
    val certificados = remember(candidatos) {
        LotesConsolidacion.agruparPorDocumento(candidatos, EstadoCertificacionCf.CONSOLIDADA)
    }

    // The subtitle and the empty-state title compare this label with the literal "Hoy", so those
    // texts depend on `etiquetaDia` returning exactly that word for today.
    val etiquetaFecha = etiquetaDia(state.fechaLote, state.hoy)
    // Viewing a sale is wired only when a preview slot exists; without one, rows get null (no
    // chevron, no click) or a no-op callback.
    val verVenta = if (ventaPreview != null) actions.verVenta else null

    // Diálogo de confirmación de certificación.
    state.confirmacionLotes?.let { aConfirmar ->
        val totalAConfirmar =
            aConfirmar.fold(Decimal.ZERO) { acc, lote -> acc.mas(totalDe(lote, porId)) }
        // The dialog appears whenever the state holds lots awaiting confirmation; its total is
        // summed with the same `totalDe` used for the list, so both figures match for the same
        // lots.
        ConfirmarCertificacionDialog(
            lotes = aConfirmar,
            total = totalAConfirmar,
            onConfirmar = actions.confirmar,
            onCancelar = actions.cancelarConfirmacion,
        )
    }

    // Vertical layout: header, a body that takes the remaining height, and a bottom action bar
    // shown only when there are candidates.
    Column(modifier = Modifier.fillMaxSize()) {
        // For a label other than "Hoy" the label is lowercased into the sentence. Refresh is
        // hidden while certifying, and the header spinner shows only for a reload that already has
        // data on screen.
        FiscalSubHeaderLote(
            subtitulo = if (etiquetaFecha == "Hoy") {
                "Ventas de hoy a consumidor final"
            } else {
                "Ventas de ${etiquetaFecha.lowercase()} a consumidor final"
            },
            onVolver = actions.volver,
            onRefresh = if (certificando) null else actions.recargar,
            refrescando = state.isCargandoLote && candidatos.isNotEmpty(),
        )

        // `weight(1f)` gives the body all the height left after the header and bottom bar, which
        // keeps the bar pinned at the bottom.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Branch order matters: a full-screen spinner or error appears only while there are no
            // candidates. Once data exists, a reload shows a progress bar in the header and an
            // error shows inline in the left column, so the lots stay visible.
            when {
                state.isCargandoLote && candidatos.isEmpty() ->
                    AppCircularProgressIndicator(modifier = Modifier.align(Alignment.Center))

                // The error view retries through the same reload action, showing its own refresh
                // state while `isCargandoLote` is true.
                state.errorLote != null && candidatos.isEmpty() ->
                    StateViewContent(
                        icon = AppIcons.CloudOff,
                        iconTint = colores.onSurfaceVariant,
                        title = "No se pudieron cargar las ventas",
                        description = state.errorLote,
                        primaryButtonText = "Reintentar",
                        onPrimaryClick = actions.recargar,
                        isRefreshing = state.isCargandoLote,
                    )

                // Loaded with no sales: the day selector is still shown so the user can move to
                // another day.
                candidatos.isEmpty() ->
                    Column(
                        modifier = Modifier.fillMaxSize().padding(horizontal = Dimens.spaceExtraLarge),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                    ) {
                        // The selector's width is capped at 420dp so it does not stretch across a
                        // wide screen.
                        Box(modifier = Modifier.widthIn(max = 420.dp)) {
                            SelectorDiaLote(
                                fecha = state.fechaLote,
                                hoy = state.hoy,
                                habilitado = !certificando,
                                onFecha = actions.fecha,
                            )
                        }
                        // The empty message changes only between today and any other day.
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
                            // Reached only when candidates exist, since the full-screen error
                            // branch above handles the empty case.
                            if (state.errorLote != null) {
                                AppText(
                                    text = state.errorLote!!,
                                    color = colores.error,
                                    style = AppTheme.typography.bodySmall,
                                )
                            }

                            // Lots count as documents and the sales inside them as the sales saved
                            // from individual certification.
                            ResumenAhorro(
                                documentos = lotes.size,
                                ventas = ventasEnLotes,
                                total = totalLotes,
                                contexto = etiquetaFecha,
                            )

                            // Day and lot-size selectors are locked while certifying, because
                            // changing them would regroup lots under a run in progress.
                            SelectorDiaLote(
                                fecha = state.fechaLote,
                                hoy = state.hoy,
                                habilitado = !certificando,
                                onFecha = actions.fecha,
                            )

                            // Picking a size sends it through `actions.tamano`; the highlighted
                            // button follows `state.tamanoLote`.
                            SelectorTamanoLote(
                                tamanoLote = state.tamanoLote,
                                habilitado = !certificando,
                                onTamanoLote = actions.tamano,
                            )

                            // Lists the excluded sales with controls to bring each one back or to
                            // regroup; it draws nothing when the list is empty.
                            FueraDeLoteCard(
                                ventas = fueraDeLote,
                                habilitado = !certificando,
                                onReincluir = actions.reincluir,
                                onReorganizar = actions.reorganizar,
                                onVer = verVenta ?: {},
                            )

                            // The open flag is copied into a local and the toggle lambda is
                            // remembered without a key; the lambda writes through the delegated
                            // state, so it always flips the current value.
                            val certKey = verCertificados
                            val certOnToggle = remember { { verCertificados = !verCertificados } }
                            // Lots already consolidated are shown collapsed by default in their
                            // own card.
                            CertificadosCard(
                                lotes = certificados,
                                abierta = certKey,
                                onToggle = certOnToggle,
                            )

                            // Sales that must be invoiced one by one, with the warning accent; the
                            // card is hidden when empty.
                            SeccionPlegable(
                                icono = AppIcons.Person,
                                acento = colores.getWarningAccent(),
                                titulo = "Van con factura individual",
                                descripcion = "Crédito, Q50 o más, o con NIT",
                                ventas = noConsolidables,
                                abierta = verNoConsolidables,
                                onToggle = {
                                    verNoConsolidables = !verNoConsolidables
                                },
                                onVer = verVenta ?: {},
                            )

                            // Certified or annulled sales, read-only, with the success accent.
                            SeccionPlegable(
                                icono = AppIcons.TaskAlt,
                                acento = colores.getSuccessGreen(),
                                titulo = "Ya resueltas",
                                descripcion = "Con factura individual o anuladas",
                                ventas = resueltas,
                                abierta = verResueltas,
                                onToggle = {
                                    verResueltas = !verResueltas
                                },
                                onVer = verVenta ?: {},
                            )
                        }

                        // Columna derecha: lotes, con el preview de venta encima
                        Box(
                            modifier = Modifier
                                .weight(0.6f)
                                .fillMaxHeight(),
                        ) {
                            // The lot list scrolls on its own, separate from the left column's
                            // scroll.
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(bottom = Dimens.spaceExtraLarge),
                                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                            ) {
                                // The section header and its cards are added only when at least
                                // one lot is mid-certification.
                                if (enProceso.isNotEmpty()) {
                                    item {
                                        // The count in the title is the number of grouped
                                        // documents, not of sales.
                                        SectionHeaderCertificar(
                                            title = "En proceso (${enProceso.size})",
                                            modifier = Modifier.padding(bottom = Dimens.spaceSmall),
                                        )
                                    }
                                    // Numbering restarts at 1 here, separate from the "Lotes"
                                    // section. Lotes in process cannot be reorganized or edited;
                                    // certifying or retrying one finishes its existing document,
                                    // and the card never shows the certifying spinner.
                                    itemsIndexed(items = enProceso) { indice, lote ->
                                        LoteCertificacionCard(
                                            numero = indice + 1,
                                            lote = lote.lote,
                                            total = totalDe(lote.lote, porId),
                                            expandido = lote.lote.ventaIds in lotesAbiertos.value,
                                            habilitado = !certificando,
                                            isCertificando = false,
                                            onCertificar = { actions.reintentarLote(lote.lote) },
                                            onReorganizar = { /* Ya está en proceso */ },
                                            onToggleExpandir = {
                                                lotesAbiertos.value =
                                                    if (lote.lote.ventaIds in lotesAbiertos.value) {
                                                        // A new set is built rather than mutated so the
                                                        // MutableState sees a new value and recomposes the
                                                        // card.
                                                        lotesAbiertos.value - setOf(lote.lote.ventaIds)
                                                    } else {
                                                        // Adding the key opens the card; the same key opens
                                                        // any card in either section holding exactly those
                                                        // ids.
                                                        lotesAbiertos.value + setOf(lote.lote.ventaIds)
                                                    }
                                            },
                                            onExcluirVenta = { /* No aplica en proceso */ },
                                            onVerVenta = verVenta,
                                            ventas = lote.lote.ventaIds.mapNotNull { porId[it] },
                                            estado = state.estadosLote[lote.lote.clave],
                                        )
                                    }
                                }

                                // Pending lots come after the in-process section and are numbered
                                // from 1 on their own.
                                if (lotes.isNotEmpty()) {
                                    item {
                                        // Top padding separates this header from the in-process
                                        // cards above it.
                                        SectionHeaderCertificar(
                                            title = "Lotes (${lotes.size})",
                                            modifier = Modifier.padding(
                                                top = Dimens.spaceMedium,
                                                bottom = Dimens.spaceSmall,
                                            ),
                                        )
                                    }
                                    // Only the card whose 1-based position equals
                                    // `certificacionActual` shows the spinner; with
                                    // `certificacionActual` 2, the second card spins and the rest
                                    // stay static.
                                    itemsIndexed(items = lotes) { indice, lote ->
                                        LoteCertificacionCard(
                                            numero = indice + 1,
                                            lote = lote,
                                            total = totalDe(lote, porId),
                                            expandido = lote.ventaIds in lotesAbiertos.value,
                                            habilitado = !certificando,
                                            isCertificando = certificando &&
                                                state.certificacionActual == indice + 1,
                                            onCertificar = { actions.certificarLote(lote) },
                                            onReorganizar = { actions.reorganizar() },
                                            onToggleExpandir = {
                                                lotesAbiertos.value =
                                                    if (lote.ventaIds in lotesAbiertos.value) {
                                                        // Collapsing removes this lot's exact id list from
                                                        // the expanded set.
                                                        lotesAbiertos.value - setOf(lote.ventaIds)
                                                    } else {
                                                        // Expanding adds the id list; the card still opens
                                                        // only while `habilitado` is true, because
                                                        // LoteCertificacionCard combines both.
                                                        lotesAbiertos.value + setOf(lote.ventaIds)
                                                    }
                                            },
                                            onExcluirVenta = { ventaId ->
                                                actions.excluir(ventaId)
                                            },
                                            onVerVenta = verVenta,
                                            ventas = lote.ventaIds.mapNotNull { porId[it] },
                                            estado = state.estadosLote[lote.clave],
                                            onReintentar = { actions.reintentarLote(lote) },
                                        )
                                    }
                                }
                            }

                            // Venta preview overlay (si hay ventaId seleccionado)
                            val ventaId = state.ventaPreviewId
                            // Drawn after the list in the same Box, so the preview covers the
                            // whole right column while a sale is selected; it needs both a
                            // selected id and a preview slot.
                            if (ventaId != null && ventaPreview != null) {
                                // Shadow before clip lets the elevation show outside the rounded
                                // shape, while the background is clipped to it.
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(bottom = Dimens.spaceLarge)
                                        .shadow(elevation = 6.dp, shape = AppTheme.shapes.large)
                                        .clip(AppTheme.shapes.large)
                                        .background(colores.background),
                                ) {
                                    // The slot receives the sale id and a full-size modifier; what
                                    // it renders is up to the caller.
                                    ventaPreview(ventaId, Modifier.fillMaxSize())
                                }
                            }
                        }
                    }
            }
        }

        // Barra de acción inferior
        if (candidatos.isNotEmpty()) {
            // The divider separates the scrolling body from the fixed action bar.
            AppDivider()
            // The bar is laid out as summary text on the left, taking the free width, and the main
            // button on the right.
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
                // While certifying the line reads like "Certificando lote 2 de 5"; otherwise like
                // "7 ventas en 2 lotes", with "lote" for exactly one lot.
                Column(modifier = Modifier.weight(1f)) {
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
                    // The grand total uses the same currency format as the cards, merged with
                    // `TNUM_FISCAL` on top of titleMedium.
                    AppText(
                        text = totalLotes.formatCurrencyWithSymbol(),
                        color = colores.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = AppTheme.typography.titleMedium.merge(TNUM_FISCAL),
                    )
                }
                // The button is enabled only with at least one lot and no run in progress; it
                // calls `certificarTodos`.
                AppButton(
                    onClick = actions.certificarTodos,
                    enabled = lotes.isNotEmpty() && !certificando,
                ) {
                    // While certifying, a small spinner and spacing are drawn before the label
                    // inside the button.
                    if (certificando) {
                        // `heightIn`/`widthIn` set a 16dp minimum size so the indicator stays
                        // visible inside the button row.
                        AppCircularProgressIndicator(
                            modifier = Modifier
                                .heightIn(min = 16.dp)
                                .widthIn(min = 16.dp),
                            strokeWidth = 2.dp,
                        )
                        Spacer(Modifier.size(Dimens.spaceSmall))
                    }
                    // Label counts lots, e.g. "Certificar 3 lotes", or "Certificar 1 lote" for
                    // one.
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

// Header of the batch certification screen: breadcrumb, title, subtitle,
// optional refresh action and a progress bar while refreshing.
@Composable
private fun FiscalSubHeaderLote(
    subtitulo: String,
    onVolver: (() -> Unit)?,
    onRefresh: (() -> Unit)?,
    refrescando: Boolean,
) {
    // Header colours come from the app theme, the same source the rest of the screen uses.
    val cs = AppTheme.colorScheme
    Column(
        Modifier.fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                // The first breadcrumb entry takes the back callback, which may be null; the
                // second entry names the current screen and gets no action.
                AppBreadcrumb(
                    listOf(
                        AppBreadcrumbEntry("Fiscal / SAT", onVolver),
                        AppBreadcrumbEntry("Certificar por lote"),
                    ),
                )
                // Title and subtitle are kept to one line each, ending in an ellipsis when too
                // long.
                AppText(
                    "Certificar por lote",
                    style = AppTheme.typography.headlineMedium,
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(
                    text = subtitulo,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The refresh button is absent when the parent passes null (during certification) and
            // disabled while a refresh is already running.
            if (onRefresh != null) {
                AppToolbarButton(
                    icon = AppIcons.sync,
                    description = "Actualizar",
                    onClick = onRefresh,
                    enabled = !refrescando,
                )
            }
        }
        // Progress bar shown under the header only for a reload that keeps existing data visible.
        if (refrescando) AppLinearProgressIndicator(Modifier.fillMaxWidth())
    }
}

// The ResumenAhorro composable summarises the savings from issuing one
// document per batch instead of one per sale.
@Composable
private fun ResumenAhorro(
    documentos: Int,
    ventas: Int,
    total: Decimal,
    contexto: String,
) {
    // Summary colours come from the app theme.
    val cs = AppTheme.colorScheme
    // Savings are sales minus documents, never below zero: 12 sales in 3 lots save 9
    // certifications; 0 sales with 0 lots gives 0.
    val ahorro = (ventas - documentos).coerceAtLeast(0)
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Singular form only for exactly one; the hero turns success green only when something is
        // saved.
        ResumenHeroFiscal(
            titulo = "Te ahorrás",
            hero = if (ahorro == 1) "1 certificación" else "$ahorro certificaciones",
            stats = listOf(
                "Lotes" to "$documentos",
                "Ventas" to "$ventas",
                "Monto" to total.formatCurrencyWithSymbol(),
            ),
            contexto = contexto,
            heroColor = if (ahorro > 0) cs.successGreen else cs.onSurface,
        )
        // The explanatory sentence is omitted with no sales, e.g. with 12 sales in 3 lots it reads
        // "Emitís 3 documentos en vez de 12".
        if (ventas > 0) {
            AppText(
                text = "Emitís $documentos ${if (documentos == 1) "documento" else "documentos"} en vez de $ventas, uno por lote.",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = Dimens.spaceSmall),
            )
        }
    }
}

// Selector that lets the user pick the size of a fiscal sales lot,
// with the explanatory text shown beneath it.
@Composable
private fun SelectorTamanoLote(
    tamanoLote: Int,
    habilitado: Boolean,
    onTamanoLote: (Int) -> Unit,
) {
    // Label, size buttons and hint are stacked with medium spacing.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        SeccionLabelFiscal("Ventas por lote")
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // One toggle per size in `LotesConsolidacion.TAMANOS`, in that order; if `tamanoLote`
            // is not one of them, no button shows as selected.
            LotesConsolidacion.TAMANOS.forEach { t ->
                AppToolbarButton(
                    onClick = { onTamanoLote(t) },
                    label = "$t ventas",
                    enabled = habilitado,
                    selected = t == tamanoLote,
                    description = "$t ventas",
                )
            }
        }
        // The hint restates the eligibility rule and the trade-off of larger lots.
        AppText(
            text = "Solo entran ventas de contado a consumidor final menores a Q50. " +
                "Lotes más grandes, menos documentos.",
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = Dimens.spaceSmall),
        )
    }
}

// A composable selector that shows the chosen day between two toolbar buttons
// that step back and forward one day.

@Composable
private fun SelectorDiaLote(
    fecha: LocalDate,
    hoy: LocalDate,
    habilitado: Boolean,
    onFecha: (LocalDate) -> Unit,
) {
    // Selector colours come from the app theme.
    val cs = AppTheme.colorScheme
    // Solo ultimos 5 dias: se puede retroceder hasta 5 dias y avanzar hasta hoy.
    val minimo = hoy.minus(5, DateTimeUnit.DAY)
    // Back is allowed only while strictly after the minimum, so the earliest reachable day is
    // exactly `hoy` minus 5: with today the 10th, the 6th can step back to the 5th, and on the 5th
    // the button disables.
    val puedeAtras = habilitado && fecha > minimo
    // Forward stops at today; both buttons are off when the selector is disabled.
    val puedeAdelante = habilitado && fecha < hoy
    // Label on top, then the stepper row.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        SeccionLabelFiscal("Día")
        // Rounded, half-transparent surface behind the two arrows and the date.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceVariant.copy(alpha = 0.5f))
                .padding(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The callback gets the previous day; range limits are enforced only by the enabled
            // state of the button.
            AppToolbarButton(
                icon = AppIcons.chevronLeft,
                description = "Día anterior",
                onClick = { onFecha(fecha.minus(1, DateTimeUnit.DAY)) },
                enabled = puedeAtras,
            )
            // The centred label takes the free width between the arrows and is dimmed while
            // disabled.
            AppText(
                text = etiquetaDia(fecha, hoy),
                modifier = Modifier.weight(1f),
                style = AppTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                color = if (habilitado) cs.onSurface else cs.onSurfaceVariant,
            )
            // Steps one day ahead, enabled only before today.
            AppToolbarButton(
                icon = AppIcons.chevronRight,
                description = "Día siguiente",
                onClick = { onFecha(fecha.plus(1, DateTimeUnit.DAY)) },
                enabled = puedeAdelante,
            )
        }
    }
}

/**
 * One lot card: a clickable header with number, state chip, count, total and time range; a state
 * block chosen by certification status; and, when opened and editable, the sale list with per-sale
 * removal and the certify or retry button.
 */
@Composable
private fun LoteCard(
    numero: Int,
    ventas: List<CandidatoConsolidacion>,
    total: Decimal,
    abierto: Boolean,
    estado: EstadoLote?,
    certificando: Boolean,
    onToggle: () -> Unit,
    onExcluir: (Long) -> Unit,
    onVer: (Long) -> Unit,
    onCertificar: () -> Unit,
    onReintentar: () -> Unit,
) {
    // Card colours and text styles both come from the app theme.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // El cajero solo edita (puede excluir/ver) mientras el lote es editable: nunca corrido
    // o con error. En proceso / ya autorizado el lote queda inmutable del lado del cliente.
    val editable = !certificando && (estado == null || estado is EstadoLote.Error)
    // The range uses the first and last sale in list order, formatted by `horaFiscal`; either is
    // null when the list is empty or that sale has no date.
    val desde = ventas.firstOrNull()?.fechaVenta?.let { horaFiscal(it) }
    val hasta = ventas.lastOrNull()?.fechaVenta?.let { horaFiscal(it) }
    // Share of the final-consumer cap used by this lot, clamped to 0..1 by `fraccion`.
    val uso = fraccion(total, LotesConsolidacion.TOPE_CONSUMIDOR_FINAL)

    AppElevatedCard(
        modifier = Modifier.fillMaxWidth(),
    ) {
            // Captured once and used for the "authorised" line in the certified branch.
            val warningAccent = cs.warningAccent
            // --- Cabecera siempre visible: índice + chip de estado si corrió.
            Column(
                modifier = Modifier.clickable(onClick = onToggle),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Lot number on the left, taking the free width; state chip on the right.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Lote #$numero",
                        style = ty.titleMedium,
                        color = cs.onSurface,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.weight(1f),
                    )
                    // The chip appears only once the lot has some state.
                    estado?.let { EstadoChip(it) }
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Sale count of the sales actually resolved from the candidate map.
                    Text(
                        text = "${ventas.size} ventas",
                        style = ty.bodyLarge,
                        color = cs.onSurfaceVariant,
                    )
                    // The total uses the same currency format as the rest of the screen.
                    Text(
                        text = total.formatCurrencyWithSymbol(),
                        style = ty.titleMedium,
                        color = cs.primary,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Rango temporal: qué cubre el lote (fechas/horas de las ventas que agrupó).
                if (desde != null && hasta != null) {
                    // When first and last times format the same, one time is shown instead of a
                    // range.
                    Text(
                        text = if (desde == hasta) "Ventas el $desde" else "Del $desde al $hasta",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }

                // --- Bloque de estado/acción.
                when {
                    // En proceso / certificando.
                    certificando || estado?.enCurso == true -> {
                        // This branch is checked first, so a lot that is certifying or whose state
                        // is in progress shows the spinner even if another condition would also
                        // match.
                        HorizontalDivider(color = cs.outlineVariant)
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            CircularProgressIndicator(
                                color = cs.primary,
                                strokeWidth = 2.dp,
                                modifier = Modifier.size(16.dp),
                            )
                            Text(
                                text = "Certificando con el SRI…",
                                style = ty.bodySmall,
                                color = cs.onSurfaceVariant,
                            )
                        }
                    }

                    // Autorizado: clave (informativo, sin acción).
                    estado is EstadoLote.Certificado -> {
                        // Certified lots show a fixed confirmation line and no action.
                        HorizontalDivider(color = cs.outlineVariant)
                        Text(
                            text = "Autorizado por el SRI",
                            style = ty.bodyMedium,
                            color = warningAccent,
                            fontWeight = FontWeight.Bold,
                        )
                        // The series number line is omitted when the state has none.
                        estado.serieNumero?.let {
                            Text(
                                text = it,
                                style = ty.bodySmall,
                                color = cs.onSurfaceVariant,
                            )
                        }
                    }

                    // Sin estado, o error reintentable.
                    else -> {
                        // Reached with no state or any state not handled above; only an Error
                        // state yields a message.
                        val errorMsg = (estado as? EstadoLote.Error)?.mensaje
                        // Indicador de que el lote está expandido (los detalles cuelgan abajo).
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Text and arrow mirror `abierto`, which the header click toggles.
                            Text(
                                text = if (abierto) "Ocultar detalle" else "Ver detalle",
                                style = ty.bodySmall,
                                color = cs.primary,
                                fontWeight = FontWeight.Bold,
                            )
                            Icon(
                                imageVector = if (abierto) {
                                    Icons.Default.KeyboardArrowUp
                                } else {
                                    Icons.Default.KeyboardArrowDown
                                },
                                contentDescription = null,
                                tint = cs.primary,
                                modifier = Modifier.size(20.dp),
                            )
                        }
                        // % del tope de consumidor final que ocupa el lote.
                        BarraTope(
                            fraccion = uso,
                            modifier = Modifier.fillMaxWidth(),
                        )
                        // Motivo de un envío que falló (el lote queda reintentable).
                        if (errorMsg != null && !errorMsg.startsWith("¿Sin conexión?")) {
                            // Failure messages are shown unless they start with the "¿Sin
                            // conexión?" prefix.
                            Text(
                                text = errorMsg,
                                style = ty.labelSmall,
                                color = cs.warningAccent,
                            )
                        }
                    }
                }
            }

            // --- Acciones.
            AnimatedVisibility(visible = abierto && editable) {
                // The details need both open and editable, so a lot that is certifying, in
                // progress or certified never shows its sales or buttons, even if the user had it
                // expanded.
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Divider between the always-visible header and the expanded block.
                    HorizontalDivider(color = cs.outlineVariant)

                    // Ventas del lote. Cada fila abre el detalle; "Quitar" la excluye.
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        // Each row opens the sale through `onVer`; the "Quitar" button beside it
                        // sends the id to `onExcluir`.
                        ventas.forEach { venta ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(AppTheme.shapes.medium)
                                    .clickable { onVer(venta.ventaId) }
                                    .padding(horizontal = 8.dp, vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Column(modifier = Modifier.weight(1f)) {
                                    // A null NIT or one equal to the literal "9999999999" shows as
                                    // "Consumidor Final"; any other value is shown as is.
                                    Text(
                                        text = if (venta.receptorNit == "9999999999") "Consumidor Final"
                                                else venta.receptorNit ?: "Consumidor Final",
                                        style = ty.bodyMedium,
                                        color = cs.onSurface,
                                    )
                                    // Time of the sale, or an empty line when it has no date.
                                    Text(
                                        text = venta.fechaVenta?.let { horaFiscal(it) } ?: "",
                                        style = ty.labelMedium,
                                        color = cs.onSurfaceVariant,
                                    )
                                }
                                // Per-sale total in the shared currency format.
                                Text(
                                    text = venta.total.formatCurrencyWithSymbol(),
                                    style = ty.bodyMedium,
                                    color = cs.onSurface,
                                    fontWeight = FontWeight.SemiBold,
                                )
                                // Quitar: excluye la venta del lote.
                                TextButton(onClick = { onExcluir(venta.ventaId) }) {
                                    Text("Quitar", color = cs.warningAccent)
                                }
                            }
                        }
                    }

                    // Certificar / reintentar (lote con error).
                    if (estado is EstadoLote.Error) {
                        // Editable here means no state or Error, so the choice is only between
                        // retrying a failed lot and certifying a fresh one.
                        AppTextActionButton(
                            text = "REINTENTAR",
                            onClick = onReintentar,
                        )
                    } else {
                        // Fresh lot: certifying goes through `onCertificar`.
                        AppPrimaryButton(
                            text = "CERTIFICAR",
                            onClick = onCertificar,
                        )
                    }
                }
            }
    }
}

/** Fracción de [valor] sobre [tope], acotada a 0..1; 0 si alguno no es numérico o el tope no es positivo. */
private fun fraccion(valor: Decimal, tope: Decimal): Float {
    // Both values go through their text form into Double; a text that does not parse gives 0.
    val v = valor.toString().toDoubleOrNull() ?: return 0f
    // A tope that is missing or not above zero returns 0 instead of dividing; with valor 37.50 and
    // tope 50 the result is 0.75, and 60 over 50 clamps to 1.
    val t = tope.toString().toDoubleOrNull()?.takeIf { it > 0 } ?: return 0f
    return (v / t).toFloat().coerceIn(0f, 1f)
}

/**
 * Barra de progreso del % que el lote ocupa del tope de consumidor final.
 * Se llena (primary) hasta [fraccion]; desde el 85 % se pinta con el color de advertencia.
 */
@Composable
private fun BarraTope(fraccion: Float, modifier: Modifier = Modifier) {
    // Bar colours come from the app theme.
    val cs = AppTheme.colorScheme
    // Remembered without a key, so the animation keeps its value between recompositions and starts
    // at 0 only on first show.
    val anim = remember { Animatable(0f) }
    // Each new fraction restarts the effect, animating from wherever the bar is to the new target
    // over 500ms.
    LaunchedEffect(fraccion) {
        anim.animateTo(fraccion, tween(durationMillis = 500, easing = FastOutSlowInEasing))
    }
    // The warning colour follows the target fraction, not the animated width, so it switches at
    // once when a lot reaches 85% of the cap.
    val enSpike = fraccion >= 0.85f
    val colorBarra = if (enSpike) cs.warningAccent else cs.primary
    Box(
        modifier = modifier
            .height(6.dp)
            .clip(AppTheme.shapes.small)
            .background(cs.surfaceVariant),
    ) {
        // The fill is the animated fraction of the track width, 0 to 1.
        Box(
            modifier = Modifier
                .fillMaxWidth(anim.value)
                .fillMaxHeight()
                .clip(AppTheme.shapes.small)
                .background(colorBarra),
        )
    }
}

// ── Estados vacío / cargando / error ──

@Composable
private fun EstadoVacio(mensaje: String) {
    // Empty-state colour comes from the app theme.
    val cs = AppTheme.colorScheme
    // The message is centred horizontally with 8dp padding around it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = mensaje, style = AppTheme.typography.bodyLarge, color = cs.onSurfaceVariant)
    }
}

/**
 * Centred spinner with generous vertical padding, used as a loading placeholder.
 */
@Composable
private fun EstadoCargando() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = AppTheme.colorScheme.primary)
    }
}

/**
 * Error placeholder: icon, message and a retry action, centred in a column.
 */
@Composable
private fun EstadoError(msg: String, onRetry: () -> Unit) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(
            imageVector = Icons.Default.ErrorOutline,
            contentDescription = "Error",
            tint = cs.warningAccent,
            modifier = Modifier.size(48.dp),
        )
        // The message is centred and drawn in the warning accent, like the icon above it.
        Text(text = msg, style = AppTheme.typography.bodyLarge, color = cs.warningAccent, textAlign = TextAlign.Center)
        AppTextActionButton(text = "Reintentar", onClick = onRetry)
    }
}

/**
 * Card for excluded sales with a button to regroup and, per sale, view and re-include controls; it
 * draws nothing when the list is empty.
 */
@Composable
private fun FueraDeLoteCard(
    ventas: List<CandidatoConsolidacion>,
    habilitado: Boolean,
    onReincluir: (Long) -> Unit,
    onReorganizar: () -> Unit,
    onVer: (Long) -> Unit
) {
    // Early return keeps an empty card from appearing in the left column.
    if (ventas.isEmpty()) return
    val cs = AppTheme.colorScheme

    AppElevatedCard(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Leading icon tinted with the secondary colour, without a content description.
            Icon(Icons.Filled.OpenInNew, null, tint = cs.secondary, modifier = Modifier.size(18.dp))
            Column(Modifier.weight(1f)) {
                // The count is the number of sales passed in, with an "s" suffix only when there
                // is more than one.
                Text(
                    "${ventas.size} lote${if (ventas.size > 1) "s" else ""} fuera del consolidado",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface
                )
                // Secondary explanation under the title in a small label style.
                Text(
                    "Han quedado fuera porque su IGV falta o no coincide. Pueden reincluirse aqu\u00ed: la suma se recalcula y el Resumen Final se regenera solo.",
                    style = MaterialTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant
                )
            }
        }

        // Acción principal: llevar estos lotes al Organizador de Lotes.
        Button(
            onClick  = onReorganizar,
            enabled  = habilitado,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The button shows an icon, a small gap and the label in one row.
            Icon(Icons.Filled.AutoMode, null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text("Ir al Organizador de Lotes \u2192")
        }

        // One compact row per excluded sale, in list order.
        ventas.forEach { v ->
            Row(
                Modifier.fillMaxWidth().padding(start = 2.dp),
                verticalAlignment     = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Document type badge: FACTURA and NOTA_VENTA have their own short labels and any
                // other value falls back to "Bol.".
                val tipoLabel = when (v.tipoDoc) {
                    "FACTURA"    -> "Fac."
                    "NOTA_VENTA" -> "N.V."
                    else         -> "Bol."
                }
                // Small rounded chip behind the type label.
                Box(
                    Modifier.clip(RoundedCornerShape(3.dp)).background(cs.surfaceVariant)
                        .padding(horizontal = 4.dp, vertical = 2.dp)
                ) {
                    Text(
                        tipoLabel, style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold, color = cs.onSurfaceVariant
                    )
                }
                // Shows the internal number with a "#" prefix when present; otherwise the first
                // ten characters of the sale date's text.
                Text(
                    v.numeroInterno?.let { "#$it" } ?: v.fechaVenta.toString().take(10),
                    style = MaterialTheme.typography.labelSmall,
                    color = cs.onSurface, modifier = Modifier.weight(1f), maxLines = 1
                )
                // Per-sale total in the shared currency format.
                Text(
                    v.total.formatCurrencyWithSymbol(),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold, color = cs.onSurface
                )
                // Viewing stays available even while certifying; only re-including is locked.
                IconButton(
                    onClick = { onVer(v.ventaId) },
                    modifier = Modifier.size(28.dp)
                ) {
                    Icon(Icons.Filled.Visibility, "Ver", modifier = Modifier.size(16.dp), tint = cs.primary)
                }
                // Re-including is disabled during a run so a lot being certified is not changed.
                IconButton(
                    onClick = { onReincluir(v.ventaId) },
                    enabled = habilitado,
                    modifier = Modifier.size(28.dp)
                ) {
                    Icon(Icons.Filled.AddCircle, "Reincluir", modifier = Modifier.size(16.dp), tint = cs.primary)
                }
            }
        }
    }
}

/**
 * Collapsible card with an icon, title with count, description and an optional list of read-only
 * sale rows that can only be viewed.
 */
@Composable
private fun SeccionPlegable(
    icono: ImageVector,
    acento: Color,
    titulo: String,
    descripcion: String,
    ventas: List<CandidatoConsolidacion>,
    abierta: Boolean,
    onToggle: () -> Unit,
    onVer: (Long) -> Unit
) {
    // Nothing is drawn for an empty list, so there is no header to toggle.
    if (ventas.isEmpty()) return
    val cs = AppTheme.colorScheme

    AppElevatedCard(Modifier.fillMaxWidth()) {
        // The whole header row is the toggle target.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onToggle),
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // The accent colour passed in tints the leading icon.
            Icon(icono, null, tint = acento, modifier = Modifier.size(18.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    "$titulo (${ventas.size})",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface
                )
                Text(descripcion, style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            }
            // Down arrow when open, right chevron when closed.
            Icon(
                if (abierta) Icons.Filled.ExpandMore else Icons.Filled.ChevronRight,
                null, tint = cs.onSurfaceVariant, modifier = Modifier.size(20.dp)
            )
        }

        // Rows use the same layout as the excluded-sales card but without a re-include button.
        if (abierta) {
            ventas.forEach { v ->
                Row(
                    Modifier.fillMaxWidth().padding(start = 2.dp),
                    verticalAlignment     = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Same type mapping as the excluded card: unknown values show "Bol.".
                    val tipoLabel = when (v.tipoDoc) {
                        "FACTURA"    -> "Fac."
                        "NOTA_VENTA" -> "N.V."
                        else         -> "Bol."
                    }
                    Box(
                        Modifier.clip(RoundedCornerShape(3.dp)).background(cs.surfaceVariant)
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                    ) {
                        Text(
                            tipoLabel, style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold, color = cs.onSurfaceVariant
                        )
                    }
                    // Internal number or the date text fallback, on one line.
                    Text(
                        v.numeroInterno?.let { "#$it" } ?: v.fechaVenta.toString().take(10),
                        style = MaterialTheme.typography.labelSmall,
                        color = cs.onSurface, modifier = Modifier.weight(1f), maxLines = 1
                    )
                    Text(
                        v.total.formatCurrencyWithSymbol(),
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold, color = cs.onSurface
                    )
                    // Only a view action is offered for these sales.
                    IconButton(
                        onClick = { onVer(v.ventaId) },
                        modifier = Modifier.size(28.dp)
                    ) {
                        Icon(Icons.Filled.Visibility, "Ver", modifier = Modifier.size(16.dp), tint = cs.primary)
                    }
                }
            }
        }
    }
}

// Draws a single sale row with its checkbox, number and time, receptor, status and total.
@Composable
private fun VentaLoteRow(
    venta: CandidatoConsolidacion,
    checked: Boolean,
    onCheckedChange: (() -> Unit)?,
    onVer: (() -> Unit)?,
    checkHabilitado: Boolean = true,
) {
    // Row colours and text styles come from the app theme.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Annulled sales get their total dimmed.
    val anulada = venta.estadoCertificacion == EstadoCertificacionCf.ANULADA

    // The row is clickable, with a minimum touch height, only when a view callback exists.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onVer != null) Modifier.plegable(onClick = onVer) else Modifier)
            .padding(horizontal = Dimens.SpaceMedium, vertical = Dimens.SpaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a checkbox a fixed-width box takes its place so the text columns line up across
        // both kinds of rows.
        if (onCheckedChange != null) {
            AppCheckbox(
                checked = checked,
                onCheckedChange = { onCheckedChange() },
                enabled = checkHabilitado,
            )
        } else {
            Box(modifier = Modifier.width(Dimens.SpaceLarge))
        }

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // `#numeroDia` y la hora en una sola línea
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
                verticalAlignment = Alignment.Top,
            ) {
                // Daily sale number followed by its time on the same line.
                AppText(
                    text = "#${venta.numeroDia}",
                    color = cs.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = ty.bodyMedium,
                )
                AppText(
                    text = horaFiscal(venta.fechaVenta),
                    color = cs.onSurfaceVariant,
                    style = ty.bodyMedium,
                )
            }
            // Fallback chain: receiver name, then NIT unless it is "CF" in any case, then
            // "Consumidor Final"; with no name and NIT "cf" the row shows "Consumidor Final".
            AppText(
                text = venta.receptorNombre
                    ?: venta.receptorNit?.takeIf { it.uppercase(Locale.ROOT) != "CF" }
                    ?: "Consumidor Final",
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.bodySmall,
            )
            // Status labels appear only on read-only rows; rows with a checkbox are lot members or
            // excluded sales and show none.
            if (onCheckedChange == null) {
                when (venta.estadoCertificacion) {
                    EstadoCertificacionCf.CERTIFICADA -> EtiquetaEstado("Ya certificada", cs.successGreen)
                    EstadoCertificacionCf.EN_PROCESO -> EtiquetaEstado("En proceso", cs.warningAccent)
                    EstadoCertificacionCf.CONSOLIDADA -> EtiquetaEstado("Consolidada", cs.successGreen)
                    EstadoCertificacionCf.ANULADA -> EtiquetaEstado("Anulada", cs.onSurfaceVariant)
                    EstadoCertificacionCf.INDIVIDUAL_PENDIENTE -> {
                        // A pending individual sale shows its reason label, or nothing when it has
                        // no reason.
                        venta.motivo?.let { EtiquetaEstado(it.etiqueta, cs.warningAccent) }
                    }
                    // Candidates carry no label.
                    EstadoCertificacionCf.CANDIDATA -> Unit
                }
            }
        }

        // Total with `TNUM_FISCAL` merged into bodyMedium.
        AppText(
            text = formatCurrencyWithSymbol(venta.total),
            color = if (anulada) cs.onSurfaceVariant else cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = ty.bodyMedium.merge(TNUM_FISCAL),
        )
        // The chevron hints that the row opens the sale and appears only when it does.
        if (onVer != null) {
            AppIcon(
                icon = AppIcons.chevronRight,
                contentDescription = null,
                tint = cs.onSurfaceVariant,
                modifier = Modifier.padding(end = Dimens.SpaceSmall),
            )
        }
    }
}

@Composable
private fun EtiquetaEstado(texto: String, color: Color) {
    // Small semibold label placed just under the receiver line.
    AppText(
        text = texto,
        modifier = Modifier.padding(top = 2.dp),
        style = AppTheme.typography.labelSmall,
        color = color,
        fontWeight = FontWeight.SemiBold,
    )
}

/** Línea de estado del lote, por color y símbolo de forma. */
@Composable
private fun EstadoLoteLinea(
    estado: EstadoLote,
) {
    // Colours and type come from MaterialTheme here, while the other composables in this file use
    // AppTheme.
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    // Error shows its own message in the error colour. Any other state, PendienteConfirmar
    // included, falls into else and shows a pending label.
    val (etiqueta, color, simbolo) = when (estado) {
        is EstadoLote.Certificando ->
            Triple(
                "Certificando... intento ${estado.intento}/${estado.maximo}", cs.onSurfaceVariant, "⟳",
            )

        is EstadoLote.Certificado ->
            Triple(
                "Certificado · clave certificada", cs.primary, "✓",
            )

        is EstadoLote.Error ->
            Triple(
                "Error: ${estado.mensaje}", cs.error, "!",
            )

        else ->
            Triple(
                "Pendiente de confirmar", cs.onSurfaceVariant, "…",
            )
    }
    // Symbol and text share the state colour; the symbol gets a heavier weight.
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = simbolo,
            color = color,
            style =
                ty.labelSmall.copy(
                    fontWeight = FontWeight.Black,
                ),
        )
        AppText(
            text = etiqueta,
            color = color,
            style = ty.labelSmall,
        )
    }
}

/** Lista de lotes que se están (o se acaban de) certificando, con su estado. */
@Composable
private fun EnProcesoCard(
    lotes: List<LoteEmitido>,
    estadosLote: Map<String, EstadoLote>,
    certificando: Boolean,
    onReintentar: (LoteConsolidacion) -> Unit,
) {
    // Nothing is drawn for an empty list; otherwise the card body is delegated with the app
    // theme's colours and type.
    if (lotes.isEmpty()) return
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        EnProcesoCardContent(lotes, colorScheme, typography, estadosLote, onReintentar, certificando)
    }
}

/** Sección colapsable con los lotes ya certificados. */
@Composable
private fun CertificadosCard(
    lotes: List<LoteEmitido>,
    abierta: Boolean,
    onToggle: () -> Unit,
) {
    // The card disappears entirely when there are no certified lots.
    if (lotes.isEmpty()) return
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    // Badge count is total sales across lots: lots of 10 and 8 ids give 18.
    val totalVentas = lotes.sumOf { lote -> lote.lote.ventaIds.size }
    AppElevatedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.spaceLarge)) {
            // The header row is the toggle, exposed to accessibility as a button.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(role = Role.Button, onClick = onToggle),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = AppIcons.Regularizar,
                    contentDescription = null,
                    tint = colors.successGreen,
                )
                Spacer(Modifier.size(Dimens.spaceSmall))
                Text(
                    text = "${lotes.size} lotes certificados",
                    style = typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.onSurface,
                    modifier = Modifier.weight(1f),
                )
                // Success-toned badge with the sales count, before the expand icon.
                AppBadge(totalVentas.toString(), tone = AppBadgeTone.Success)
                Spacer(Modifier.size(Dimens.spaceExtraSmall))
                // The icon swaps between collapse and expand with `abierta`.
                Icon(
                    imageVector = if (abierta) AppIcons.IconoColapsar else AppIcons.Expandir,
                    contentDescription = null,
                    tint = colors.onSurfaceVariant,
                )
            }
            // Inside the scrolling column a lazy list has no height bound: the card's own lot rows go here.
            AnimatedVisibility(visible = abierta) { certificadosCardContent(lotes, typography, colors) }
        }
    }
}

/**
 * Confirmation dialog for a run: states how many documents and sales will be issued and their
 * total, with cancel and confirm actions.
 */
@Composable
private fun ConfirmarCertificacionDialog(
    lotes: List<LoteConsolidacion>,
    total: Decimal,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    // Dialog colours come from the app theme.
    val colors = AppTheme.colorScheme
    val totalDocumentos = lotes.size
    // Sales counted across all lots to confirm: lots of 3 and 4 ids give 7.
    val totalVentas = lotes.sumOf { lote -> lote.ventaIds.size }
    // Dismissing outside the dialog is treated the same as pressing Cancel.
    AppDialog(
        onDismissRequest = onCancelar,
        maxWidth = 440.dp,
    ) {
        Column(Modifier.fillMaxWidth().padding(Dimens.spaceLarge)) {
            AppText("Certificar lotes del turno", style = AppTheme.typography.titleLarge)
            Spacer(Modifier.size(Dimens.spaceSmall))
            // The total is inserted with its plain text form, not the currency formatter used
            // elsewhere on the screen.
            AppText(
                text = "Se emitirán $totalDocumentos documentos para $totalVentas ventas. El total consolidado es $total.",
                style = AppTheme.typography.bodyMedium,
                color = colors.onSurfaceVariant,
            )
            AppText(
                text = "Luego podrás reintentar o revisar cada acción desde Pendientes.",
                style = AppTheme.typography.bodySmall,
                color = colors.outline,
            )
            Spacer(Modifier.size(Dimens.spaceLarge))
            // Buttons are right-aligned with Cancel before Certificar.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                AppTextButton(text = "Cancelar", onClick = onCancelar)
                Spacer(Modifier.size(Dimens.spaceSmall))
                AppTextButton(text = "Certificar", onClick = onConfirmar)
            }
        }
    }
}

/**
 * Sums the candidate totals of a lot's ids; an id missing from the map adds zero and a repeated id
 * is counted each time, so ids with totals 10.00, 5.25 and one unknown give 15.25.
 */
private fun totalDe(lote: LoteConsolidacion, porId: Map<Long, CandidatoConsolidacion>): Decimal =
    lote.ventaIds.fold(Decimal.ZERO) { acumulado, id -> acumulado.mas(porId[id]?.total ?: Decimal.ZERO) }

// List item for one consolidation lot: resolves the lot's sales and wires its actions into LoteCard.
@Composable
private fun LazyItemScope.LoteItemContent(
    n: Int,
    lote: LoteConsolidacion,
    ventasPorId: Map<Long, CandidatoConsolidacion>,
    lotesAbiertos: Set<Int>,
    indice: Int,
    estadosLotes: Map<String, EstadoLote>,
    certificando: Boolean,
    onToggle: (Int) -> Unit,
    acciones: CertificarLoteActions,
    onVerVenta: (Long) -> Unit,
) {
    // Sales ids without a matching candidate are skipped
    val ventas = lote.ventaIds.mapNotNull { ventasPorId[it] }
    // Arguments are positional in LoteCard's order: number, resolved sales, total, open flag (by
    // index here, not by id list), state by lot key, certifying flag, then the toggle, exclude,
    // view, certify and retry callbacks.
    LoteCard(
        n,
        ventas,
        totalDe(lote, ventasPorId),
        indice in lotesAbiertos,
        estadosLotes[lote.clave],
        certificando,
        { onToggle(indice) },
        acciones.excluir,
        onVerVenta,
        { acciones.certificarLote(lote) },
        { acciones.reintentarLote(lote) },
    )
}

// Lot number shown in the card header
@Composable
private fun NumeroLote(numero: Int, ty: Typography, cs: ColorScheme) {
    // Bold lot number in the on-primary-container colour.
    AppText(
        text = numero.toString(),
        style = ty.titleSmall,
        fontWeight = FontWeight.Bold,
        color = cs.onPrimaryContainer,
    )
}

// Label of the action button: a lot with a known state is retried, otherwise certified
@Composable
private fun RowScope.BotonCertificar(estado: EstadoLote?) {
    // Any known state, not only an error, switches the label to "Reintentar".
    AppText(if (estado == null) "Certificar" else "Reintentar")
}

// Expanded content of the card: the lot's sales, each one can be excluded
@Composable
private fun AnimatedVisibilityScope.ContenidoVentas(
    ventas: List<CandidatoConsolidacion>,
    onExcluirVenta: (Long) -> Unit,
    onVerVenta: ((Long) -> Unit)?,
    editable: Boolean,
) {
    // Expanded list of a lot's sales framed by a divider above and a spacer below.
    Column {
        AppDivider()
        // Every row starts checked; unchecking one sends its id to the exclude callback, and the
        // box is disabled when the lot is not editable.
        ventas.forEach { venta ->
            VentaLoteRow(
                venta = venta,
                checked = true,
                onCheckedChange = { onExcluirVenta(venta.ventaId) },
                onVer = onVerVenta?.let { { it(venta.ventaId) } },
                checkHabilitado = editable,
            )
        }
        // Bottom spacing after the last row.
        Spacer(Modifier.height(Dimens.spaceSmall))
    }
}

/** Área táctil mínima (44dp) toda la fila, incluida la flecha; clip explícito
 *  para que el ripple no salga de la card redondeada. */
@Composable
private fun Modifier.plegable(onClick: () -> Unit): Modifier =
    this
        .fillMaxWidth()
        .clip(MaterialTheme.shapes.large)
        .defaultMinSize(minHeight = 44.dp)
        .clickable(
            role = Role.Button,
            onClickLabel = "Expandir o plegar ventas del lote",
            onClick = onClick,
        )

// Re-runs BarraTope with the same arguments when its scope is recomposed.
@Composable
private fun BarraTopeRecompose(fraccion: Float, modifier: Modifier = Modifier) {
    // Passes both arguments straight to BarraTope.
    BarraTope(fraccion = fraccion, modifier = modifier)
}

/**
 * Neutral-tinted icon for the excluded-sales header tile.
 */
@Composable
private fun FueraDeLoteCardIcon(cs: ColorScheme) { AppIcon(
    icon = AppIcons.removeCircleOutline,
    contentDescription = null,
    tint = cs.onSurfaceVariant,
) }

// Card listing the sales left out of the batch; each one can be marked to
// bring it back into the batch.
@Composable
private fun ColumnScope.FueraDeLoteCard(
    ventas: List<CandidatoConsolidacion>,
    onReorganizar: () -> Unit,
    onReincluir: (Long) -> Unit,
    onVer: ((Long) -> Unit)?,
    habilitado: Boolean,
) {
    // Colours for the header tile and texts come from the app theme.
    val cs = AppTheme.colorScheme
    AppElevatedCard {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(Dimens.spaceLarge, Dimens.spaceLarge, Dimens.spaceSmall, Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon sits in a TileFiscal tile with a surface-variant background.
                TileFiscal(cs.surfaceVariant) { FueraDeLoteCardIcon(cs) }
                Column(Modifier.weight(1f)) {
                    AppText(
                        "Fuera de lote (${ventas.size})",
                        style = AppTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface,
                    )
                    AppText(
                        "No se certifican ahora. Marcalas para devolverlas.",
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // Regrouping is locked during a run, like the per-row checkboxes.
                AppTextButton(onClick = onReorganizar, enabled = habilitado) {
                    AppText("Reorganizar")
                }
            }
            // Excluded sales start unchecked; checking one re-includes it, and viewing is offered
            // only when a callback exists.
            ventas.forEach { v ->
                VentaLoteRow(
                    venta = v,
                    checked = false,
                    checkHabilitado = habilitado,
                    onCheckedChange = { onReincluir(v.ventaId) },
                    onVer = onVer?.let { f -> { f(v.ventaId) } },
                )
            }
            // Bottom spacing after the last row.
            Spacer(Modifier.height(Dimens.spaceSmall))
        }
    }
}

// Icon shown in the header of a collapsible section.
@Composable
private fun IconoSeccion(
    icono: ImageVector,
    acento: Color,
) {
    // Accent-tinted icon without a content description.
    AppIcon(
        imageVector = icono,
        contentDescription = null,
        tint = acento,
    )
}

// Body of a collapsible section: the list of sales, each with an optional "view" action.
@Composable
private fun AnimatedVisibilityScope.ListaVentasSeccion(
    ventas: List<CandidatoConsolidacion>,
    onVer: ((Long) -> Unit)?,
) {
    // Read-only list of a section's sales framed by a divider and a trailing spacer.
    Column {
        AppDivider()
        // Rows have no checkbox, so each shows its status label; the per-sale view lambda is
        // remembered keyed on the callback and the sale.
        ventas.forEach { venta ->
            VentaLoteRow(
                venta = venta,
                checked = false,
                onCheckedChange = null,
                onVer = onVer?.let { cb -> remember(cb, venta) { { cb(venta.ventaId) } } },
            )
        }
        Spacer(Modifier.height(Dimens.spaceSmall))
    }
}

private fun ventaLoteRowCheckedChange(
    onCheckedChange: () -> Unit,
    @Suppress("UNUSED_PARAMETER") checked: Boolean,
) {
    // The checked value is ignored, so turning the box on or off runs the same callback.
    onCheckedChange()
}

// Schedule icon shown by the in-process card, tinted with the warning accent.
@Composable
private fun EnProcesoIcon(cs: ColorScheme) {
    // Clock icon in the warning accent for the in-process header tile.
    AppIcon(icon = AppIcons.schedule, contentDescription = null, tint = cs.warningAccent)
}

// Members used here, declared in other parts of this file:
//   private fun EstadoLoteLinea(estado: EstadoLote)
//   private fun EnProcesoIcon(cs: ColorScheme)

/** En proceso: emisiones intentadas que no terminaron. */
@Composable
private fun ColumnScope.EnProcesoCardContent(
    lotes: List<LoteEmitido>,
    cs: ColorScheme,
    ty: Typography,
    estadosLote: Map<String, EstadoLote>,
    onReintentar: (LoteConsolidacion) -> Unit,
    certificando: Boolean,
) {
    // Header with count and explanation, then one divided row per lot.
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The tile uses the warning accent at 16% opacity behind the icon.
            TileFiscal(cs.warningAccent.copy(alpha = 0.16f)) {
                EnProcesoIcon(cs = cs)
            }
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    "En proceso (${lotes.size})",
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.titleSmall,
                )
                AppText(
                    "El documento quedó a medias. Reintentá para terminarlo, no se emite otro.",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            }
        }
        // Un lote pendiente = un documento a medio armar que hay que terminar: no muestra número.
        lotes.forEach { emitido ->
            // El estado del lote, el mismo que muestra el chip.
            val estado = estadosLote[emitido.lote.clave]
            // Every row, the first included, starts with a divider, which also separates it from
            // the header.
            AppDivider()
            Row(
                modifier = Modifier.fillMaxWidth().padding(
                    start = Dimens.spaceLarge,
                    top = Dimens.spaceMedium,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceMedium,
                ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Sale count and lot total on one line.
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
                        AppText(
                            "${emitido.lote.ventaIds.size} ventas",
                            color = cs.onSurface,
                            fontWeight = FontWeight.Medium,
                            style = ty.bodyMedium,
                        )
                        // Total shown in the currency format with `TNUM_FISCAL`.
                        AppText(
                            formatCurrencyWithSymbol(emitido.total),
                            color = cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                            style = ty.bodyMedium.merge(TNUM_FISCAL),
                        )
                    }
                    // The state line appears only when the lot has a known state.
                    if (estado != null) {
                        EstadoLoteLinea(estado = estado)
                    }
                }
                // Mientras se certifica otro lote, el reintento queda deshabilitado.
                if (estado?.enCurso != true && estado !is EstadoLote.Certificado) {
                    // Retry is offered for lots with no state, an error or any state not in
                    // progress and not certified, and it is disabled while a run is going.
                    AppTonalButton(
                        onClick = { onReintentar(emitido.lote) },
                        enabled = !certificando,
                    ) {
                        AppText("Reintentar")
                    }
                }
            }
        }
    }
}

@Composable
private fun CertificadosCardIcon(cs: ColorScheme) {
    // Verified icon in success green.
    AppIcon(
        AppIcons.verified,
        null,
        tint = cs.successGreen,
    )
}

// Lot list of the certificados card: a divider, then one row per emitted lot
// with its series number, sales count, turn and total.
@Composable
internal fun AnimatedVisibilityScope.certificadosCardContent(
    lotes: List<LoteEmitido>,
    typography: Typography,
    colorScheme: ColorScheme,
) {
    // Divider on top, one row per emitted lot, and a closing spacer.
    Column {
        AppDivider()
        lotes.forEach { emitido ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = Dimens.spaceLarge,
                        vertical = Dimens.spaceMedium,
                    ),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    // Title is the series number, or "Documento" followed by the document id when
                    // there is none.
                    AppText(
                        text = emitido.serieNumero
                            ?: "Documento ${emitido.documentoFelId}",
                        style = typography.bodyMedium,
                        color = colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        verticalAlignment = Alignment.Top,
                    ) {
                        AppText(
                            text = "${emitido.lote.ventaIds.size} ventas",
                            style = typography.bodySmall,
                            color = colorScheme.onSurfaceVariant,
                        )
                        // Shift number when the lot has one, otherwise "Sin turno".
                        AppText(
                            text = emitido.lote.numeroTurno?.let { "Turno $it" } ?: "Sin turno",
                            style = typography.bodySmall,
                            color = colorScheme.onSurfaceVariant,
                        )
                    }
                }
                // Right-aligned lot total in the shared currency format.
                AppText(
                    text = emitido.total.formatCurrencyWithSymbol(),
                    style = typography.bodyMedium.merge(TNUM_FISCAL),
                    color = colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        Spacer(Modifier.height(Dimens.spaceSmall))
    }
}

/** Tarjeta de un lote en la lista: su número, ventas, total y estado, con sus acciones. */
@Composable
private fun LoteCertificacionCard(
    numero: Int,
    lote: LoteConsolidacion,
    total: Decimal,
    expandido: Boolean,
    habilitado: Boolean,
    isCertificando: Boolean,
    onCertificar: () -> Unit,
    onReorganizar: () -> Unit,
    onToggleExpandir: () -> Unit,
    onExcluirVenta: (Long) -> Unit,
    onVerVenta: ((Long) -> Unit)?,
    ventas: List<CandidatoConsolidacion>,
    estado: EstadoLote?,
    onReintentar: () -> Unit = onCertificar,
) {
    // Opening needs both `expandido` and `habilitado`, so all cards fold during a run while
    // `lotesAbiertos` keeps their keys and they reopen afterwards; the toggle is a no-op then. The
    // default `onReintentar` reuses `onCertificar`, which is what the in-process cards rely on
    // since they pass only `onCertificar`.
    LoteCard(
        numero = numero,
        ventas = ventas,
        total = total,
        abierto = expandido && habilitado,
        estado = estado,
        // Sin habilitar (otra tanda en curso) la tarjeta queda plegada y de solo lectura.
        certificando = isCertificando,
        onToggle = if (habilitado) onToggleExpandir else ({}),
        onExcluir = onExcluirVenta,
        onVer = onVerVenta ?: {},
        onCertificar = onCertificar,
        onReintentar = onReintentar,
    )
}
