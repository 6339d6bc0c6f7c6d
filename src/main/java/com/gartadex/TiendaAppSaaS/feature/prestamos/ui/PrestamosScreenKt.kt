package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode

// Panel según el modo actual: crear, editar, registrar abono o detalle
@Composable
private fun PrestamosScreenContent(
    vm: PrestamosViewModel,
    state: PrestamosUiState,
    modifier: Modifier
) {
    // The else branch catches every mode not listed here, so any new PrestamoPanelMode shows the
    // detail panel unless it gets its own branch.
    when (state.panelMode) {
        // Callbacks are passed by position, so their order must match the callback class
        // parameters. Swapping two lambdas of the same type would still compile but wire the wrong
        // action.
        PrestamoPanelMode.CREAR -> PrestamoFormPanel(
            state,
            PrestamoFormCallbacks(
                vm::onFormFieldChange,
                vm::onAmountChanged,
                vm::onVolverListado,
                { vm.abrirSelectorFuente(SelectorFuenteTarget.DESEMBOLSO) },
                vm::onGuardarYNuevoChequeado,
                vm::onGuardarChequeado
            ),
            modifier
        )
        PrestamoPanelMode.EDITAR -> PrestamoEditFormPanel(
            state,
            PrestamoEditFormCallbacks(
                vm::onEditFormFieldChange,
                vm::onVolverListado,
                vm::onRestaurarDespliegue,
                vm::onGuardarEdicionChequeado
            ),
            modifier
        )
        // Both this panel and creation open the same source selector. Only the target differs,
        // ABONO here and DESEMBOLSO there.
        PrestamoPanelMode.REGISTRAR_ABONO -> RegistrarAbonoPanel(
            state,
            RegistrarAbonoCallbacks(
                vm::onCustomAbonoInputChange,
                { vm.abrirSelectorFuente(SelectorFuenteTarget.ABONO) },
                vm::onTipoAbonoChange,
                vm::onAbonoFechaChange,
                vm::onAbonoComentarioChange,
                vm::onVolverDesdeAbono,
                vm::onRegistrarAbonoChequeado
            ),
            modifier
        )
        else -> PrestamoDetalleContent(
            state,
            PrestamoDetalleCallbacks(
                vm::onVolverListado,
                vm::onEditarDocenteChequeado,
                vm::onNuevoPrestamoDesdeDetalle,
                vm::onEditarPrestamoChequeado,
                vm::onCredencialesDocenteChequeado,
                vm::onVerHistorialAbonosChequeado,
                vm::onToggleDespliegue,
                vm::onLimpiarMesPrestamoChequeado,
                vm::onRegistrarAbono,
                vm::onAnularAbonoChequeado,
                vm::onVerTodosPrestamos,
                vm::onRestaurarDocente,
                vm::onRestaurarDespliegue
            ),
            PermisosDetallePrestamo(
                puedeEditar = vm.puedeEditar,
                puedeAbonar = vm.puedeAbonar,
                puedeAnular = vm.puedeAnular
            ),
            modifier
        )
    }
}
