/*
 * Keeps two shared composable lambda instances for the loan filter dialog: one renders
 * PrestamoFiltroDialog with a fixed draft and a due date, the other renders the "Cancelar" label
 * as row-scoped content. Each is wrapped once by composableLambdaInstance with its own integer key
 * and the tracked flag false. Each is then cast back to its plain composable type so it can be
 * passed wherever such a lambda is expected.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteTipo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.EstadoPagoPrestamo
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.TipoPrestamo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsPrestamoFiltroDialogKt {
    // Preview content: the dialog filled with sample filter data and no-op callbacks.
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$23277008`: @Composable () -> Unit =
        composableLambdaInstance(
            23277008,
            false,
            @Composable {
                // The five trailing positional lambdas are empty callbacks, so interacting with
                // this rendering changes no state; mostrarTipo is true and the counterpart id is
                // 4.
                PrestamoFiltroDialog(
                    draft =
                        PrestamoFiltroDraft(
                            tipo = TipoPrestamo.COBRAR,
                            estado = EstadoPagoPrestamo.PARCIAL,
                            vencidosSolo = false,
                            contraparte = ContraparteTipo.PERSONA,
                            contraparteId = 4L,
                            contraparteNombre = "María González",
                        ),
                    vencimientoDraft = LocalDate(2026, 10, 25),
                    mostrarTipo = true,
                    {},
                    {},
                    {},
                    {},
                    {},
                )
            },
        ) as @Composable () -> Unit

    /**
     * Kept as a private value so that the instance below wraps this exact block.
     */
    private val cancelarContent: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    /**
     * The key distinguishes this instance from the dialog one above, and the false flag leaves it
     * untracked.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$-1571205148`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -1571205148,
            false,
            cancelarContent,
        ) as @Composable RowScope.() -> Unit
}
