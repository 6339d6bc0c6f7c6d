/*
 * Shows the desktop label-printing dialog. It gets the print ViewModel from the global Koin
 * container and passes it to the shared dialog, together with the desktop label renderer, the
 * label data and the close callback.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.renderizadorEtiquetaDesktop
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPresentacion
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.EtiquetaImprimirDialog
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.EtiquetaImprimirViewModel
import org.koin.core.context.GlobalContext

/**
 * Diálogo de impresión de etiquetas desktop, con el renderizador de etiquetas
 * de escritorio.
 */
@Composable
fun ImprimirEtiquetaDesktop(
    datos: EtiquetaPresentacion,
    onCerrar: () -> Unit
) {
    // The fixed key makes repeated calls under the same ViewModelStoreOwner reuse one stored
    // instance, so the factory runs only when none exists yet.
    val vm: EtiquetaImprimirViewModel = viewModel(
        key = "etiquetas-imprimir",
        factory = viewModelFactory {
            // Koin must already be started here, otherwise GlobalContext.get() throws.
            initializer { GlobalContext.get().get<EtiquetaImprimirViewModel>() }
        }
    )
    EtiquetaImprimirDialog(
        vm = vm,
        renderizador = renderizadorEtiquetaDesktop,
        datos = datos,
        onCerrar = onCerrar
    )
}
