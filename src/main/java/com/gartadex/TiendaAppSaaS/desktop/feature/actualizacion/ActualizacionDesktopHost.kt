/*
 * Wraps the app's screen content in a column that can show an update banner above it, driven by
 * the update view model's state. When the state is visible and carries a config, the banner shows
 * the version and message and offers details, download and dismiss actions. Details opens a dialog
 * listing improvements and fixes, tracked by a local flag. Download tries to open the download
 * page in the browser and reports whether that worked back to the view model. While the state's
 * `errorApertura` flag is set, an error line appears in both the banner and the dialog.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

@Composable
fun ActualizacionDesktopHost(content: @Composable () -> Unit) {
    // Taken once per composition from the session's runner, which owns it and closes it on
    // logout (ActualizacionDesktopRunner.detener).
    val vm = remember { ActualizacionDesktopRunner.viewModel() }
    // Each new uiState emission recomposes the host, so the banner and dialog react to the view
    // model alone.
    val uiState by vm.uiState.collectAsState()
    val uriHandler = LocalUriHandler.current
    // This flag is local UI state and is not shared with the view model, so the dialog's open
    // state is lost if the host leaves composition.
    var detalle by remember { mutableStateOf(false) }

    // The config is copied into a local val so the null checks below can smart-cast it.
    val config = uiState.config
    // The lambda is keyed on vm and uriHandler so both Descargar buttons share one instance across
    // recompositions.
    val abrir = remember(vm, uriHandler) {
        {
            // runCatching catches any exception from openUri and turns it into a failed result
            // that is passed to the view model, instead of letting it escape the click handler.
            val result = runCatching { uriHandler.openUri("https://www.downloads-portal.example/#descargar") }
            vm.resultadoApertura(result.isSuccess)
        }
    }

    Column(Modifier.fillMaxSize()) {
        // The banner needs both the visible flag and a non-null config, so a visible state with no
        // config shows nothing.
        if (uiState.visible && config != null) {
            AppCard(Modifier.fillMaxWidth().padding(Dimens.spaceMedium)) {
                Row(
                    Modifier.fillMaxWidth().padding(Dimens.spaceMedium),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) lets the text take the leftover width, so the three buttons keep
                    // their natural size.
                    Column(Modifier.weight(1f)) {
                        AppText("MiTienda ${config.version} disponible")
                        AppText(config.mensaje, maxLines = 2)
                        if (uiState.errorApertura) {
                            AppText("No se pudo abrir el navegador. Intenta de nuevo.")
                        }
                    }
                    AppTextButton(onClick = { detalle = true }) { AppText("Ver detalles") }
                    AppButton(onClick = abrir) { AppText("Descargar") }
                    // The method reference is remembered per vm so onClick stays the same object
                    // across recompositions.
                    val descartar = remember(vm) { vm::descartar }
                    AppTextButton(onClick = descartar) { AppText("Recordar despues") }
                }
            }
        }
        // The content gets all the height left below the banner, or the whole column when no
        // banner is shown.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            content()
        }
    }
    // Visible and config are checked again, so an open dialog closes once the view model hides the
    // update.
    if (detalle && uiState.visible && config != null) {
        AppDialog(onDismissRequest = { detalle = false }) {
            Column(
                Modifier.padding(Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                AppText("MiTienda ${config.version}")
                // Capping the height and scrolling long notes keeps the action row on screen.
                Column(
                    Modifier
                        .heightIn(max = Dimens.reportDetailListMaxHeight)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    AppText(config.mensaje)
                    if (config.novedades.mejoras.isNotEmpty()) {
                        AppText("Mejoras")
                        config.novedades.mejoras.forEach { AppText("• $it") }
                    }
                    if (config.novedades.correcciones.isNotEmpty()) {
                        AppText("Correcciones")
                        config.novedades.correcciones.forEach { AppText("• $it") }
                    }
                    if (uiState.errorApertura) {
                        AppText("No se pudo abrir el navegador. Intenta de nuevo.")
                    }
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Cerrar only clears the local flag, so the banner stays until descartar is
                    // called.
                    AppTextButton(onClick = { detalle = false }) { AppText("Cerrar") }
                    AppButton(onClick = abrir) { AppText("Descargar") }
                }
            }
        }
    }
}
