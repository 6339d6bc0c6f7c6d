/*
 * Renders the team notes board as a Compose screen. AvisosTablero collects the ViewModel's state,
 * builds the action set once per ViewModel, asks for a refresh when it enters composition, and
 * passes the same state and actions to AvisosTableroContent and AvisosDialogos. The content draws
 * a header with counts and refresh and new-note buttons. Below it, the body picks a loading
 * spinner, an error view, an empty state or a staggered grid of AvisoCard. Each card gets
 * callbacks bound to its own aviso, so the ViewModel always learns which note was acted on.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView

// Acciones no-op para los previews del tablero.
internal val accionesNoOpTablero = AvisosAcciones(
    {},
    {},
    {},
    {},
    {},
    {},
    {},
    {},
    {},
    {},
    {},
    {},
    {},
    {},
    {},
    {},
    {},
)

/** Conecta el ViewModel y compone los diálogos. */
@Composable
fun AvisosTablero(
    viewModel: AvisosViewModel,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes this screen each time uiState emits, so content and dialogs always
    // read the same snapshot.
    val state by viewModel.uiState.collectAsState()
    // Keyed on viewModel so the AvisosAcciones instance keeps its identity across recompositions;
    // a different ViewModel rebuilds it.
    val acciones = remember(viewModel) { accionesDe(viewModel) }
    // Runs refrescar once per ViewModel identity. Plain recompositions do not repeat it, while a
    // new ViewModel cancels the old effect and refreshes again.
    LaunchedEffect(viewModel) { viewModel.refrescar() }

    // Content is composed first and the dialogs after it, both driven by the same state and
    // acciones.
    AvisosTableroContent(state, acciones, modifier)
    AvisosDialogos(state, acciones)
}

/** Tablero de recordatorios en masonry. */
@Composable
fun AvisosTableroContent(
    state: AvisosUiState,
    acciones: AvisosAcciones,
    modifier: Modifier = Modifier,
) {
    // El modifier recibe el padding externo; el 24 inferior de contentPadding es
    // hueco scrolleable para que las notas alcancen el borde al scrollear.
    val hoy = remember(state.zonaHoraria) {
        // Only recomputed when zonaHoraria changes, so hoy keeps the value from the first
        // composition while the zone stays the same.
        hoyEmpresa(state.zonaHoraria)
    }
    // Horizontal padding is added on top of whatever the caller's modifier already carries.
    Column(modifier = modifier.fillMaxSize().padding(horizontal = Dimens.spaceExtraLarge)) {
        // ── Header de sección ────────────────────────────────────────────────
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = Dimens.spaceLarge, bottom = Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(AppIcons.stickyNote2, contentDescription = null, Modifier.size(Dimens.iconSize), AppTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.size(10.dp))
            // weight(1f) takes the leftover width, pushing the refresh and new buttons to the
            // right edge.
            Column(Modifier.weight(1f)) {
                AppText("Notas", style = AppTheme.typography.titleLarge, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
                // While there are unread notes, the subtitle becomes a clickable count that marks
                // them all as read; otherwise it shows the summary from subtitulo.
                if (state.nuevasCount > 0) {
                    // Singular and plural forms, e.g. 1 gives "1 nueva" and 3 gives "3 nuevas".
                    val nuevasTxt = if (state.nuevasCount == 1) "1 nueva" else "${state.nuevasCount} nuevas"
                    AppText(
                        nuevasTxt,
                        style = AppTheme.typography.labelMedium,
                        color = AppTheme.colorScheme.primary,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.desktopPointer().clickable { acciones.onMarcarTodasLeidas() },
                    )
                } else {
                    AppText(subtitulo(state), style = AppTheme.typography.labelMedium, color = AppTheme.colorScheme.onSurfaceVariant)
                }
            }
            AppTooltip("Refrescar (F5)") {
                AppOutlinedButton(
                    onClick = acciones.onRefrescar,
                    // Deshabilitado mientras carga o refresca; el spinner lo indica.
                    enabled = !state.isRefreshing && !state.isLoading,
                ) {
                    // The spinner replaces the icon only while refreshing. During the first load
                    // the button is disabled but keeps its refresh icon.
                    if (state.isRefreshing) {
                        AppCircularProgressIndicator(Modifier.size(16.dp))
                    } else {
                        AppIcon(AppIcons.refresh, contentDescription = null, Modifier.size(Dimens.smallIconSize))
                    }
                    Spacer(Modifier.size(6.dp))
                    AppText("Refrescar")
                }
            }
            Spacer(Modifier.size(Dimens.spaceMedium))
            // Same onNueva action as the empty-state button, so both entry points open the same
            // flow.
            AppButton(onClick = acciones.onNueva) {
                AppIcon(AppIcons.add, contentDescription = null, Modifier.size(Dimens.smallIconSize))
                AppText("Nueva nota (Ctrl+N)")
            }
        }

        // ── Cuerpo: masonry / carga / error / vacío ──────────────────────────
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // Branch order matters: the spinner and the error view only take over while the list
            // is empty. With notes already loaded, cards stay visible during a reload or after a
            // failed refresh. An empty list with no load and no error falls to EstadoVacio.
            when {
                state.isLoading && state.avisos.isEmpty() -> AppCircularProgressIndicator(
                    Modifier.align(Alignment.Center).size(28.dp),
                )

                // ErrorStateView offers onReintentar, not onRefrescar, as its retry action.
                state.errorCarga != null && state.avisos.isEmpty() -> ErrorStateView(
                    description = state.errorCarga,
                    onRefresh = acciones.onReintentar,
                    modifier = Modifier.fillMaxSize(),
                )

                state.avisos.isEmpty() -> EstadoVacio(
                    onNueva = acciones.onNueva,
                    modifier = Modifier.align(Alignment.Center),
                )

                else -> LazyVerticalStaggeredGrid(
                    // Adaptive: más columnas en ventanas anchas, menos en compactas.
                    columns = StaggeredGridCells.Adaptive(minSize = 220.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = Dimens.spaceSmall, bottom = 24.dp),
                    verticalItemSpacing = 14.dp,
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // Keying by id keeps each card's item state tied to its note when the list
                    // changes; Compose lazy layouts throw on duplicate keys. The tilt from tiltDe
                    // is (id*7 % 5) - 2: id 3 gives 21 % 5 = 1, so -1. Positive ids stay within
                    // -2..2, while Kotlin's % keeps the sign of the dividend for negative ids.
                    items(
                        items = state.avisos,
                        key = { it.id },
                    ) { aviso ->
                        AvisoCard(
                            aviso = aviso,
                            esNueva = state.esNueva(aviso),
                            puedeGestionar = aviso.puedeGestionar(state.miUsuarioEmpresaId, state.esMando),
                            hoy = hoy,
                            puedeInteractuar = !state.isSubmitting,
                            // Rotación decorativa de la nota.
                            tilt = tiltDe(aviso.id),
                            onMarcarLeido = { acciones.onMarcarLeido(aviso) },
                            onEditar = { acciones.onEditar(aviso) },
                            onRealizar = { acciones.onRealizar(aviso) },
                            onPedirEliminar = { acciones.onPedirEliminar(aviso) },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }
    }
}

/** Tablero vacío con CTA centrado. */
@Composable
private fun EstadoVacio(onNueva: () -> Unit, modifier: Modifier = Modifier) {
    // Local alias so the several colour lookups below read the theme once.
    val cs = AppTheme.colorScheme
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // Larger version of the header icon, decorative only, hence no contentDescription.
        AppIcon(AppIcons.stickyNote2, contentDescription = null, Modifier.size(48.dp), cs.onSurfaceVariant)
        Spacer(Modifier.height(12.dp))
        AppText("El tablero está vacío", style = AppTheme.typography.titleMedium, color = cs.onSurface)
        AppText(
            "Deja un recordatorio o una tarea para el equipo",
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
        )
        Spacer(Modifier.height(Dimens.spaceLarge))
        // Calls the same onNueva callback as the header button, so the empty board offers the same
        // entry point.
        AppTonalButton(onClick = onNueva) {
            AppIcon(AppIcons.add, contentDescription = null, Modifier.size(Dimens.smallIconSize))
            AppText("Nueva nota (Ctrl+N)")
        }
    }
}

/** Subtítulo del header cuando no hay nuevas (conteo o vacío). */
private fun subtitulo(state: AvisosUiState): String {
    // Counts over the whole list, whether or not the notes have been read.
    val total = state.avisos.size
    val tareas = state.avisos.count { it.esTarea }
    // The total is checked first, so an empty list never reaches the task count. Example: 5 notes
    // with 2 tasks gives "5 en el tablero, 2 por hacer", and 5 with none gives "5 en el tablero".
    return when {
        total == 0 -> "Sin notas pendientes"
        tareas == 0 -> "$total en el tablero"
        else -> "$total en el tablero, $tareas por hacer"
    }
}

/** Rotación suave determinista por nota, derivada del id. */
internal fun tiltDe(id: Long): Float = ((id * 7) % 5 - 2).toFloat()

/**
 * Renders only the content with sample notes and no-op actions. There is no ViewModel here, so no
 * refresh is triggered and no dialogs are composed.
 */
@Preview
@Composable
private fun AvisosTableroPreview() {
    TiendaAppSaaSTheme {
        AvisosTableroContent(
            state = AvisosUiState(
                miUsuarioEmpresaId = 1L,
                avisos = avisosEjemplo(),
            ),
            acciones = accionesNoOpTablero,
        )
    }
}

/**
 * Sets only miUsuarioEmpresaId. Which body branch appears depends on the loading and error
 * defaults of AvisosUiState.
 */
@Preview
@Composable
private fun AvisosTableroVacioPreview() {
    TiendaAppSaaSTheme {
        AvisosTableroContent(
            state = AvisosUiState(miUsuarioEmpresaId = 1L),
            acciones = accionesNoOpTablero,
        )
    }
}
