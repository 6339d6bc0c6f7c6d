package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption

// Sample conteo detail used by the previews.
fun conteoDetalleEjemplo(): ConteoDetalleResponse =
    ConteoDetalleResponse(
        idConteo = 1L,
        codigoConteo = "CNT-20261105-000003",
        tipoConteo = "REVISION",
        estado = "BORRADOR",
        idEmpresa = 1L,
        nombreEmpresa = "Tienda principal",
        esBloqueante = false,
        idUsuarioResponsable = 7L,
        nombreUsuarioResponsable = "Elena Ramírez",
        totalSkusContados = 2,
        zonaUbicacion = "Pasillo de bebidas",
        version = 7L,
        creadoPor = "Elena Ramírez",
        fechaInicio = "2026-11-05T10:30:00",
        items = listOf(
            ConteoItemResponse(
                idConteoItem = 11L,
                idProducto = 101L,
                nombreProducto = "Coca-Cola 600ml",
                codigoProducto = "BEB-0012",
                unidadBase = "UND",
                estadoItem = "EN_CONTEO",
                registros = listOf(
                    ConteoRegistroResponse(idConteoRegistro = 1L, idConteoItem = 101L, cantidad = Decimal("24")),
                    ConteoRegistroResponse(idConteoRegistro = 2L, idConteoItem = 101L, cantidad = Decimal("3")),
                ),
            ),
            ConteoItemResponse(
                idConteoItem = 12L,
                idProducto = 102L,
                nombreProducto = "Agua pura 500ml",
                codigoProducto = "BEB-0020",
                unidadBase = "UND",
                estadoItem = "CON_DIFERENCIA",
                cantidadEsperada = Decimal("40"),
                cantidadContada = Decimal("36"),
                diferencia = Decimal("-4"),
                registros = listOf(
                    ConteoRegistroResponse(idConteoRegistro = 3L, idConteoItem = 102L, cantidad = Decimal("36")),
                ),
            ),
        ),
    )

/**
 * In the sample, the second item's diferencia of -4 is its counted 36 minus its expected 40. The
 * first item leaves those quantities unset and carries only registros.
 */
@Preview(name = "Detalle de conteo", widthDp = 520, heightDp = 900)
@Composable
private fun ConteoDetallePreview() {
    TiendaAppSaaSTheme {
        // Relies on ConteoDetalleCallbacks having a default for every handler; the preview only
        // renders.
        ConteoDetalleContent(
            state = ConteosUiState(detalle = conteoDetalleEjemplo()),
            callbacks = ConteoDetalleCallbacks(),
        )
    }
}

@Preview(name = "Detalle inicial con siembra oscuro", widthDp = 520, heightDp = 900)
@Composable
private fun ConteoInicialOscuroPreview() {
    // Forces the dark scheme whatever the system setting. Only tipoConteo differs from the first
    // preview.
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        ConteoDetalleContent(
            state = ConteosUiState(detalle = conteoDetalleEjemplo().copy(tipoConteo = "INICIAL")),
            callbacks = ConteoDetalleCallbacks(),
        )
    }
}

@Preview(name = "Detalle confirmada", widthDp = 520, heightDp = 900)
@Composable
private fun ConteoConfirmadaPreview() {
    TiendaAppSaaSTheme {
        // Same sample data with estado set to CONFIRMADA; items and registros are unchanged.
        ConteoDetalleContent(
            state = ConteosUiState(detalle = conteoDetalleEjemplo().copy(estado = "CONFIRMADA")),
            callbacks = ConteoDetalleCallbacks(),
        )
    }
}

@Composable
private fun backButton(
    callbacks: ConteoDetalleCallbacks,
    cs: ColorScheme,
) {
    AppIconButton(onClick = callbacks.onCerrar) {
        AppIcon(AppIcons.ArrowBack, contentDescription = "Volver", tint = cs.onSurfaceVariant)
    }
}

@Composable
private fun recargarButton(
    callbacks: ConteoDetalleCallbacks,
    state: ConteosUiState,
    cs: ColorScheme,
) {
    AppIconButton(
        onClick = callbacks.onRecargar,
        enabled = !state.isDetalleLoading,
    ) {
        AppIcon(AppIcons.Refresh, contentDescription = "Recargar", tint = cs.onSurfaceVariant)
    }
}

@Composable
private fun menuButton(
    abierto: MutableState<Boolean>,
    cs: ColorScheme,
) {
    // The lambda is remembered with no keys, so it keeps writing to the MutableState passed on
    // first composition. Callers must pass the same state object on every recomposition, or later
    // taps will not open the menu.
    AppIconButton(onClick = remember { { abierto.value = true } }) {
        AppIcon(AppIcons.MoreVert, contentDescription = "Opciones", tint = cs.onSurfaceVariant)
    }
}

// Closes the options menu before running the selected option.
private fun seleccionarOpcion(
    opcion: AppMenuOption,
    abierto: MutableState<Boolean>,
) {
    // The flag is cleared before the option runs, so the menu stays closed even if onClick throws.
    abierto.value = false
    opcion.onClick()
}

@Composable
private fun cerrarIcon(
    cs: ColorScheme,
) {
    AppIcon(AppIcons.Close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
}
