// Piezas de otra versión de FuentesScreen (FuentesListado, FuentesContenido con sus callbacks), fuera del build:
// movidas tal cual desde FuentesScreen.kt.
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.FuentePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

/**
 * Only the editable flag from permisos reaches the listing; other permissions are not passed down.
 */
@Composable
private fun ColumnScope.Listado(
    state: FuentesUiState,
    actions: FuentesActions,
    permisos: PermisosFuentes
) {
    // Columna con listado de fuentes.
    FuentesListado(
        state = state,
        actions = actions,
        editable = permisos.editable
    )
}

/**
 * Renders FuentesContenido at a wide 1280 by 800 dp size with the sample state from
 * fuentesEjemplo. Every callback is a no-op, so the layout can be inspected in the tooling without
 * a view model or network. This preview uses the default theme.
 */
@Preview(name = "Fuentes de dinero", widthDp = 1280, heightDp = 800)
@Composable
private fun FuentesPreview() = TiendaAppSaaSTheme {
    // Wraps the content in an AppCard with the theme's surface color, so the preview shows the
    // content on that background rather than the tooling's default canvas.
    AppCard(containerColor = AppTheme.colorScheme.surface) {
        // Every callback is passed by name as an empty lambda. onCrearCajaFisica takes three
        // arguments, so its no-op ignores three parameters. If FuentesContenido gains a parameter
        // without a default, this call stops compiling.
        FuentesContenido(
            state = fuentesEjemplo(),
            onSeleccionar = {},
            onCambiarBusqueda = {},
            onNuevaFuente = {},
            onRefresh = {},
            onErrorDismiss = {},
            onGuardar = {},
            onCancelarPanel = {},
            onErrorInlineDismiss = {},
            onAbrirAulaDinero = {},
            onAbrirCaja = {},
            onAbrirAjusteInicial = {},
            onCerrarSesion = {},
            onLimpiarUltimaAfectada = {},
            onAbrirMovimiento = {},
            onCrearCajaFisica = { _, _, _ -> },
            onDesactivarFuente = {},
        )
    }
}

/**
 * Same data with no panel and no detalle, in the dark theme, to preview the full-width table.
 */
@Preview(name = "Fuentes de dinero sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun FuentesSinPanelPreview() = TiendaAppSaaSTheme(ThemeMode.DARK) {
    // The two previews build the same call and differ only in theme and state. Any change to the
    // FuentesContenido parameter list has to be made in both, or one of them stops compiling.
    AppCard(containerColor = AppTheme.colorScheme.surface) {
        // copy keeps every other field of the sample state and only sets panelMode to NONE and
        // detalle to null. Whatever FuentesContenido draws from those two fields is therefore off,
        // while the list data stays identical to the first preview. That makes the two previews
        // directly comparable.
        FuentesContenido(
            state = fuentesEjemplo().copy(panelMode = FuentePanelMode.NONE, detalle = null),
            onSeleccionar = {},
            onCambiarBusqueda = {},
            onNuevaFuente = {},
            onRefresh = {},
            onErrorDismiss = {},
            onGuardar = {},
            onCancelarPanel = {},
            onErrorInlineDismiss = {},
            onAbrirAulaDinero = {},
            onAbrirCaja = {},
            onAbrirAjusteInicial = {},
            onCerrarSesion = {},
            onLimpiarUltimaAfectada = {},
            onAbrirMovimiento = {},
            onCrearCajaFisica = { _, _, _ -> },
            onDesactivarFuente = {},
        )
    }
}
