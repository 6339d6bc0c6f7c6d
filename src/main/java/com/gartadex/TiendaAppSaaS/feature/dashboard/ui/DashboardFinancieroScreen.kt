/*
 * Renders the financial dashboard in Compose. DashboardFinancieroScreen collects the view model's
 * state, passes it and the view model's actions to the stateless DashboardFinancieroScreenContent,
 * shows backend response dialogs, and starts the first load. The content composable takes keyboard
 * focus so F5 can trigger a refresh. It then shows either a permission-denied view, or a header
 * with range chips above a skeleton, an error panel or the loaded data, chosen from the state
 * flags. ErrorPanel adapts ErrorStateView with a fixed offline icon and title.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.PermisoDenegadoView

@Composable
fun DashboardFinancieroScreen(
    viewModel: DashboardFinancieroViewModel,
    onCerrar: () -> Unit,
) {
    // collectAsState recomposes the screen on every new state the view model emits.
    val uiState by viewModel.uiState.collectAsState()

    DashboardFinancieroScreenContent(
        state = uiState,
        onRangoChange = viewModel::cambiarRango,
        onRefresh = viewModel::refresh,
        onRetry = viewModel::reintentar,
        onCerrar = onCerrar,
    )

    DialogResponseBackend(viewModel.dialogState, viewModel::cerrarDialogo)

    // Keyed on the view model, so this runs once per instance and again only if a different
    // instance is passed; whether data is actually fetched is decided inside cargarSiEsNecesario.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }
}

@Composable
fun DashboardFinancieroScreenContent(
    state: DashboardFinancieroUiState,
    onRangoChange: (RangoFecha) -> Unit,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onCerrar: () -> Unit,
) {
    // Remembered so the same requester is kept across recompositions; it is attached to the column
    // below and asked for focus at the end of this function.
    val focus = remember { FocusRequester() }

    // focusRequester is placed before focusable so the requester targets this focusable column,
    // which must hold focus for onPreviewKeyEvent to see F5.
    Column(
        Modifier
            .fillMaxSize()
            .background(AppTheme.colorScheme.background)
            .onPreviewKeyEvent { event ->
                if (event.key == Key.F5) {
                    // Only the key-down refreshes, yet both the down and up events of F5 return
                    // true, so one press refreshes once and neither event reaches child
                    // composables.
                    if (event.type == KeyEventType.KeyDown) {
                        onRefresh()
                    }
                    true
                } else {
                    // Any other key is passed on unhandled.
                    false
                }
            }
            .focusRequester(focus)
            .focusable(),
    ) {
        if (state.sinPermiso) {
            PermisoDenegadoView(
                onCerrar,
                Modifier.fillMaxSize(),
            )
            // Leaves the column body early, so without permission no header, chips or data are
            // composed.
            return@Column
        }

        Column(
            Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                AppText(
                    "Panel financiero",
                    style = AppTheme.typography.headlineSmall,
                )
                AppOutlinedButton(
                    onClick = onRefresh,
                    enabled = !state.isLoading && !state.isRefreshing,
                ) {
                    AppText("Actualizar")
                }
            }

            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // One chip per RangoFecha entry; a chip is selected when its entry equals
                // state.rango.
                RangoFecha.entries.forEach { rango ->
                    AppFilterChip(
                        selected = rango == state.rango,
                        onClick = { onRangoChange(rango) },
                        label = { AppText(rango.label) },
                    )
                }
            }

            // The covered date span is shown only once a summary exists.
            state.resumen?.let { resumen ->
                AppText(
                    "${formatoFecha(resumen.desde)} al ${formatoFecha(resumen.hasta)}",
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    style = AppTheme.typography.bodySmall,
                )
            }
        }
        AppDivider()

        if (state.isRefreshing) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }

        when {
            // Example: cargado false with no error shows the skeleton; cargado false with an error
            // shows a full-size error; cargado true with an error shows a capped error panel above
            // the data, which stays visible.
            !state.cargado && state.error == null ->
                DashboardFinancieroSkeleton()

            !state.cargado && state.error != null ->
                ErrorPanel(state.error, onRetry, Modifier.fillMaxSize())

            state.cargado -> Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            ) {
                state.error?.let {
                    // Limited to 320 dp so earlier data stays reachable below it; isRefreshing
                    // lets the panel reflect a retry in progress.
                    ErrorPanel(
                        it,
                        onRetry,
                        Modifier.fillMaxWidth().heightIn(max = 320.dp),
                        state.isRefreshing,
                    )
                }
                DashboardFinancieroContent(state, onRetry)
            }
        }
    }


    // Runs once after the first composition, when the requester is attached, so F5 works without
    // clicking the screen first.
    LaunchedEffect(Unit) { focus.requestFocus() }
}

@Composable
private fun ErrorPanel(
    error: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    isRefreshing: Boolean = false,
) {
    // Only the message varies; the icon and title always describe a server connection failure.
    ErrorStateView(
        icon = AppIcons.cloudOff,
        title = "Sin conexión con el servidor",
        description = error,
        onRefresh = onRetry,
        isRefreshing = isRefreshing,
        modifier = modifier,
    )
}
