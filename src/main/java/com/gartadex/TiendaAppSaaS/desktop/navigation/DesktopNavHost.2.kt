package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui.CredencialDisenadorDialog
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui.CredencialDisenadorViewModel
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.CajaFisicaFormPanelHost
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui.CajasFisicasViewModel
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import org.koin.core.context.GlobalContext

@Composable
fun fuentesCrearCajaPanel(
    fuenteId: Long,
    onCerrar: () -> Unit,
    onCreada: () -> Unit,
    modifier: Modifier,
) {
    // The fixed key makes every call under the same ViewModelStoreOwner share one instance.
    val cajas: CajasFisicasViewModel = viewModel(
        key = "fuentes-crear-caja",
        initializer = { createCajasFisicasViewModel(this) },
    )
    // Runs again whenever fuenteId changes, reopening the create form for the new source.
    LaunchedEffect(fuenteId) {
        cajas.abrirCrear(fuenteId)
    }
    val onCreadaActual by rememberUpdatedState(onCreada)
    // Keyed on the ViewModel so the collector is not restarted when the caller passes a new
    // onCreada lambda; rememberUpdatedState still makes it call the latest one.
    LaunchedEffect(cajas) {
        cajas.estacionCreada.collect { onCreadaActual() }
    }
    CajaFisicaFormPanelHost(cajas, modifier, onCerrar)
}

/**
 * Resolved from the global Koin container.
 */
private fun createCredencialDisenadorViewModel(extras: CreationExtras): CredencialDisenadorViewModel =
    GlobalContext.get().get()

@Composable
fun credencialDisenadorPanel(datos: CredencialDatosBase, onCerrar: () -> Unit) {
    val disenador: CredencialDisenadorViewModel = viewModel(
        key = "credencial-disenador",
        initializer = { createCredencialDisenadorViewModel(this) },
    )
    CredencialDisenadorDialog(disenador, datos, onCerrar)
}
