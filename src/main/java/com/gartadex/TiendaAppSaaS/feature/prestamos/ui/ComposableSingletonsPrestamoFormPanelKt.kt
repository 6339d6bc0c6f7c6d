/*
 * Holds reusable composable content: button-label slots that render fixed text in a RowScope, and
 * sample screens for PrestamoFormPanel, PrestamoEditFormPanel and RegistrarAbonoPanel. Each sample
 * builds a PrestamosUiState by hand and passes default-constructed callbacks. A second value then
 * wraps that sample in an AppSurface painted with the theme background colour. Because every
 * lambda is a val of a singleton object, each instance is created once and the same instance is
 * reused wherever it is referenced.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

// Shared button labels and preview content for the loan form panels.
internal object `ComposableSingletons$PrestamoFormPanelKt` {
    /**
     * Each "Cancelar" slot (here and at the next value, and the last label) is a separate instance
     * with identical output, so callers may pass any of them interchangeably.
     */
    internal val `lambda$806809838`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }

    internal val `lambda$_941241043`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }

    internal val `lambda$_323137475`: @Composable RowScope.() -> Unit = {
        AppText(text = "Registrar abono")
    }

    /**
     * "Revisar" and "Confirmar y registrar" are distinct slots, so a panel can offer different
     * buttons for its review step and its final submission step.
     */
    internal val `lambda$1398940700`: @Composable RowScope.() -> Unit = {
        AppText(text = "Revisar")
    }

    internal val `lambda$1457346316`: @Composable RowScope.() -> Unit = {
        AppText(text = "Confirmar y registrar")
    }

    internal val `lambda$689795026`: @Composable RowScope.() -> Unit = {
        AppText(text = "Cancelar")
    }

    /**
     * A filled new-loan form for an EMPLEADO counterparty, with the client, amount, date and
     * account all set, so the panel shows its populated state.
     */
    internal val `lambda$1635785923`: @Composable () -> Unit = {
        PrestamoFormPanel(
            state = PrestamosUiState(
                hoy = LocalDate(2026, 10, 25),
                form = PrestamoFormState(
                    contraparteTipo = ContraparteTipo.EMPLEADO,
                    clienteReferenciaId = 3,
                    usuarioClienteNombre = "Luis Paredes",
                    usuarioClienteCodigo = "Bodeguero - EMP-003",
                    importeCentimos = 50000L,
                    fechaText = "2026-10-25",
                    accountId = 2L,
                    accountNombre = "Caja principal",
                ),
            ),
            callbacks = PrestamoFormCallbacks(),
            modifier = Modifier.fillMaxSize(),
        )
    }

    /**
     * Reads the sample value when it runs, not when the object is initialised, and draws it over
     * the theme background instead of a bare canvas.
     */
    internal val `lambda$_616382`: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = `lambda$1635785923`,
        )
    }

    /**
     * This form is run through validar() before display, so the panel shows whatever validation
     * result a PAGAR form holding only a date produces.
     */
    internal val `lambda$_306046695`: @Composable () -> Unit = {
        PrestamoFormPanel(
            state = PrestamosUiState(
                form = PrestamoFormState(
                    tipo = TipoPrestamo.PAGAR,
                    fechaText = "2026-10-25",
                ).validar(),
            ),
            callbacks = PrestamoFormCallbacks(),
            modifier = Modifier.fillMaxSize(),
        )
    }

    internal val `lambda$_137330502`: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = `lambda$_306046695`,
        )
    }

    /**
     * esValido is set to true directly rather than derived from the text fields, so the edit panel
     * renders as valid whatever those fields contain.
     */
    internal val `lambda$1178885129`: @Composable () -> Unit = {
        PrestamoEditFormPanel(
            state = PrestamosUiState(
                editForm = PrestamoEditFormState(
                    fechaText = "2026-06-01",
                    vencimientoText = "2026-08-01",
                    numeroReferenciaText = "Recibo 0042",
                    esValido = true,
                ),
            ),
            callbacks = PrestamoEditFormCallbacks(),
            modifier = Modifier.fillMaxSize(),
        )
    }

    internal val `lambda$_457517176`: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = `lambda$1178885129`,
        )
    }

    /**
     * The abono panel is given a selected loan id and prestamoDetalleEjemplo() as well as the
     * abono form, so the payment is shown against an existing loan.
     */
    internal val `lambda$_196936222`: @Composable () -> Unit = {
        RegistrarAbonoPanel(
            state = PrestamosUiState(
                prestamoSeleccionadoId = 1L,
                detalle = prestamoDetalleEjemplo(),
                abonoForm = AbonoFormState(
                    importeCentimos = 30000L,
                    fechaText = "2026-10-25",
                    accountId = 2L,
                    accountNombre = "Caja principal",
                ),
            ),
            callbacks = RegistrarAbonoCallbacks(),
            modifier = Modifier.fillMaxSize(),
        )
    }

    internal val `lambda$_821520991`: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = `lambda$_196936222`,
        )
    }
}
