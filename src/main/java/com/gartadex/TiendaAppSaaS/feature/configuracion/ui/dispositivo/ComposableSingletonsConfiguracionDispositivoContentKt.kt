/*
 * Each preview builds its own ConfiguracionDispositivoUiState and passes it, with default
 * ConfiguracionDispositivoActions, to ConfiguracionDispositivoContent, so the screen can be seen
 * in light theme, with preparation-based sales, or with only an error.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Cached composable lambdas used by [ConfiguracionDispositivoContent]:
 * button labels and preview states.
 */
object ComposableSingletonsConfiguracionDispositivoContentKt {
    /**
     * The RowScope receiver means this label can only be called inside a row scope, such as a
     * button's content slot.
     */
    internal val guardarCambiosLabel: @Composable (RowScope.() -> Unit) = {
        AppText("Guardar cambios")
    }

    internal val reintentarLabel: @Composable (RowScope.() -> Unit) = {
        AppText("Reintentar")
    }

    /**
     * Uses empresaEjemplo unchanged and sets only the light theme.
     */
    internal val previewTemaClaro: @Composable (() -> Unit) = {
        ConfiguracionDispositivoContent(
            state = ConfiguracionDispositivoUiState(
                theme = ThemeMode.LIGHT,
                ventas = empresaEjemplo,
            ),
            actions = ConfiguracionDispositivoActions()
        )
    }

    /**
     * "CON_PREPARACION" is the key of TipoVenta.CON_PREPARACION; the draft turns off automatic
     * ticket printing and sets volume to MEDIO.
     */
    internal val previewConPreparacion: @Composable (() -> Unit) = {
        ConfiguracionDispositivoContent(
            state = ConfiguracionDispositivoUiState(
                draft = PreferenciasDispositivoDraft(
                    imprimirTicketAutomatico = false,
                    volumenSonidoVenta = NivelVolumen.MEDIO,
                ),
                ventas = empresaEjemplo.copy(
                    tipoVentaConfiguracion = "CON_PREPARACION",
                    caducidadHoras = 20,
                    mostrarTelefonoEnVenta = true,
                    mostrarFechaEntregaEnVenta = true,
                ),
            ),
            actions = ConfiguracionDispositivoActions()
        )
    }

    /**
     * Only error is set, so every other field keeps its default value.
     */
    internal val previewSinPermiso: @Composable (() -> Unit) = {
        ConfiguracionDispositivoContent(
            state = ConfiguracionDispositivoUiState(
                error = "No tienes permiso para ver la configuración de ventas"
            ),
            actions = ConfiguracionDispositivoActions()
        )
    }
}
