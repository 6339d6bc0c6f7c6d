/*
 * Holds shared composable lambdas that draw the count-creation panel and the initial-count dialog
 * from fixed sample states. Two panel lambdas each build a ConteosUiState whose panelStack holds
 * only CREAR, one with a filled-in form and one with error texts and mostrarErrores set. Each of
 * these two is handed as content to a wrapper lambda that draws an AppSurface on the theme
 * background. The other lambdas give a "Cancelar" row label, a centered progress indicator for a
 * lazy list item, and two dialog states, one with an error.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Suppress("ktlint:standard:function-naming")
internal object `ComposableSingletons$ConteoCrearPanelKt` {
    /**
     * Filled-in form: bodega 1, a name, only-with-stock on, and the first two sample products
     * selected from the same list that serves as candidates.
     */
    internal val `lambda$_837783805`: @Composable () -> Unit =
        composableLambdaInstance(
            -837783805,
            false,
        ) @Composable {
            ConteoCrearPanel(
                uiState =
                    ConteosUiState(
                        bodegas = bodegasEjemplo,
                        panelStack = listOf(ConteoPanelMode.CREAR),
                        crearForm =
                            ConteoCrearFormState(
                                bodegaId = 1L,
                                nombre = "Pasillo de bebidas",
                                productosCandidatos = productosEjemplo,
                                soloConStock = true,
                                productosSeleccionados = productosEjemplo.take(2),
                            ),
                    ),
                callbacks = ConteoCrearCallbacks(),
                Modifier
                    .fillMaxSize()
                    .padding(Dimens.spaceExtraLarge),
            )
        } as @Composable () -> Unit

    internal val `lambda$1529979874`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            1529979874,
            false,
            @Composable fun RowScope.() {
                AppText("Cancelar")
            },
        ) as @Composable RowScope.() -> Unit

    /**
     * Same "Cancelar" label as the lambda above, but under its own key, so it is a separate
     * instance.
     */
    internal val `lambda$_700142723`: @Composable RowScope.() -> Unit =
        composableLambdaInstance(
            -700142723,
            false,
            @Composable fun RowScope.() {
                AppText("Cancelar")
            },
        ) as @Composable RowScope.() -> Unit

    /**
     * Depends on lambda$_837783805 being set before this one, which holds because object
     * properties initialize in declaration order.
     */
    internal val `lambda$414584642`: @Composable () -> Unit =
        composableLambdaInstance(
            414584642,
            false,
        ) @Composable {
            AppSurface(
                color = AppTheme.colorScheme.background,
                content = `lambda$_837783805`,
            )
        } as @Composable () -> Unit

    /**
     * Error form: no name, only-with-stock off, one sample product selected, both error texts set,
     * mostrarErrores on and pasoActual at 0.
     */
    internal val `lambda$2145946148`: @Composable () -> Unit =
        composableLambdaInstance(
            2145946148,
            false,
        ) @Composable {
            ConteoCrearPanel(
                uiState =
                    ConteosUiState(
                        bodegas = bodegasEjemplo,
                        panelStack = listOf(ConteoPanelMode.CREAR),
                        crearForm =
                            ConteoCrearFormState(
                                bodegaId = 1L,
                                soloConStock = false,
                                productosSeleccionados = productosEjemplo.take(1),
                                nombreError = "Agrega al menos un producto a auditar",
                                generalError = "No se pudo crear la revisión",
                                mostrarErrores = true,
                                pasoActual = 0,
                            ),
                    ),
                callbacks = ConteoCrearCallbacks(),
                Modifier
                    .fillMaxSize()
                    .padding(Dimens.spaceExtraLarge),
            )
        } as @Composable () -> Unit

    /**
     * Declared after lambda$2145946148 so that lambda is already initialized when it is used as
     * content here.
     */
    internal val `lambda$2016844933`: @Composable () -> Unit =
        composableLambdaInstance(
            2016844933,
            false,
        ) @Composable {
            AppSurface(
                color = AppTheme.colorScheme.background,
                content = `lambda$2145946148`,
            )
        } as @Composable () -> Unit

    /**
     * Typed on LazyItemScope so it can be placed as an item of a lazy list; the full-width padded
     * Box keeps the indicator centered across the row.
     */
    internal val `lambda$_2011106894`: @Composable LazyItemScope.() -> Unit =
        composableLambdaInstance(
            -2011106894,
            false,
            @Composable fun LazyItemScope.() {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .padding(Dimens.spaceExtraLarge),
                    contentAlignment = Alignment.Center,
                ) {
                    AppCircularProgressIndicator()
                }
            },
        ) as @Composable LazyItemScope.() -> Unit

    internal val `lambda$16471911`: @Composable () -> Unit =
        composableLambdaInstance(
            16471911,
            false,
        ) @Composable {
            // The three empty lambdas fill the dialog's remaining parameters by position, so their
            // order must match the parameter order of ConteoInicialCrearDialog.
            ConteoInicialCrearDialog(
                state =
                    ConteoInicialCrearState(
                        nombre = "Inventario de apertura sucursal centro",
                    ),
                {},
                {},
                {},
            )
        } as @Composable () -> Unit

    internal val `lambda$_1755305645`: @Composable () -> Unit =
        composableLambdaInstance(
            -1755305645,
            false,
        ) @Composable {
            // Same dialog with a short name and nombreError set, giving the error state next to
            // the plain one above.
            ConteoInicialCrearDialog(
                state =
                    ConteoInicialCrearState(
                        nombre = "Apertura",
                        nombreError = "No se pudo crear el conteo inicial",
                    ),
                {},
                {},
                {},
            )
        } as @Composable () -> Unit
}
