package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.core.util.aCentavos

// Displays the purchase-adjustment dialogs (line blocked, registration, draft,
// attached note and cancellation) according to the current UI state.
@Composable
private fun DialogosAjustesCompra(state: CompraUiState, viewModel: CompraViewModel) {
    // This notice is shown before the detail check, so it appears even when the selected
    // purchase's detail isn't loaded. The blocks below are independent, so several dialogs can
    // show at once.
    state.lineaBloqueadaPorAjuste?.let { aviso ->
        LineaUsadaPorAjusteDialog(aviso, viewModel::cerrarLineaBloqueadaPorAjuste)
    }
    // Sin el detalle de la compra seleccionada no se muestra ningún otro diálogo.
    val compra = state.detalle?.takeIf { d -> d.id == state.selectedId } ?: return

    // Registrar un ajuste directo sobre la compra seleccionada.
    state.registrarAjuste?.let { registrar ->
        val form = remember(compra) { formParaAjuste(compra) }
        // A null requiereNotaCredito counts as requiring a credit note. Outside payment, the total
        // is net of existing adjustments (e.g. total 100.00 minus 30.00 gives 70.00, passed in
        // cents). The adjustment form is remembered without a key, so it keeps its edits across
        // recompositions.
        AjusteProveedorDialog(
            ctx = AjusteEditorContexto(
                formState = form,
                puedeAjustarLineaExistente = false,
                mostrarCamposStock = compra.lineas.isNotEmpty() && compra.estadoStock != "NO_APLICA",
                pideNotaCredito = compra.requiereNotaCredito != false,
                fijaCadaLinea = true,
                fueraDePago = !registrar.enPago,
                totalCompraCents = if (registrar.enPago) null else compra.total.minus(compra.montoAjustes).aCentavos(),
                fuentesPago = state.fuentesSelectorItems.filter { it.activa && it.permiteIngresos }.map { it.id to it.nombre },
                isSubmitting = registrar.isSubmitting,
                error = registrar.error,
                montoSugerido = viewModel::montoSugeridoAjusteCents,
            ),
            ajuste = remember { AjusteProveedorForm(1L) },
            onCancelar = viewModel::cerrarRegistrarAjuste,
            onGuardar = viewModel::registrarAjuste,
        )
    }
    // Reusa el mismo editor sobre el formulario del borrador.
    state.ajusteBorrador?.let { diag ->
        val ajusteForm = remember(compra) { compra.toFormState() }
        // An existing line can be adjusted only if the draft's uid is already among the form's
        // adjustments.
        AjusteProveedorDialog(
            ctx = AjusteEditorContexto(
                formState = ajusteForm,
                puedeAjustarLineaExistente = ajusteForm.ajustesForm.any { it.uid == diag.ajuste.uid },
                mostrarCamposStock = compra.lineas.isNotEmpty() && compra.estadoStock != "NO_APLICA",
                pideNotaCredito = ajusteForm.pideNotaCredito,
                isSubmitting = diag.isSubmitting,
                error = diag.error,
                montoSugerido = viewModel::montoSugeridoAjusteCents,
            ),
            ajuste = diag.ajuste,
            onCancelar = viewModel::cerrarAjusteBorrador,
            onGuardar = viewModel::guardarAjusteBorrador,
            onQuitar = { viewModel.quitarAjusteBorrador(diag.ajuste.uid) },
        )
    }
    state.notaAjuste?.let { diag ->
        val ajuste = compra.ajustes.orEmpty().firstOrNull { a -> a.id == diag.ajusteId }
        // If the id isn't among the purchase's adjustments (a null list counts as empty), nothing
        // is shown, but notaAjuste stays set.
        if (ajuste != null) {
            AdjuntarNotaAjusteDialog(
                ajuste = ajuste,
                hoy = state.hoy,
                isSubmitting = diag.isSubmitting,
                error = diag.error,
                onGuardar = viewModel::guardarNotaAjuste,
                onCerrar = viewModel::cerrarNotaAjuste,
            )
        }
    }
    state.anularAjuste?.let { diag ->
        AnularAjusteDialog(
            state = diag,
            onMotivoChange = viewModel::updateMotivoAnularAjuste,
            onConfirmar = viewModel::confirmarAnularAjuste,
            onCerrar = viewModel::cerrarAnularAjuste,
        )
    }
}
