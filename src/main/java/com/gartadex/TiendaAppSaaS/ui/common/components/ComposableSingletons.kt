/*
 * Keeps composable lambdas as fields of nested singleton objects, so each one is created once and
 * then reused. Two row-scoped lambdas only render the labels "Cancelar" and "Aceptar". A third
 * lays out a selector with fixed sample values and no-op callbacks. A fourth places the third
 * inside AppSurface, so the declaration order matters.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

internal object ComposableSingletons {

    @Suppress("ObjectPropertyName")
    internal object AppSelectorKt {

        /**
         * Typed as a RowScope extension, so it can only be invoked inside a row scope.
         */
        @Suppress("RedundantAnnotationTarget")
        internal val `lambda$-1913973342`: @Composable RowScope.() -> Unit = @Composable {
            AppText("Cancelar")
        }

        @Suppress("RedundantAnnotationTarget")
        internal val `lambda$131624082`: @Composable RowScope.() -> Unit = @Composable {
            AppText("Aceptar")
        }

        @Suppress("RedundantAnnotationTarget")
        internal val `lambda$58079104`: @Composable () -> Unit = @Composable {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                AppSelectorEncabezado(
                    AppIcons.category,
                    "Categoría",
                    "BEBIDAS",
                    { }
                )
                // The text field gets weight 1f, so it takes the row width the new-item button
                // leaves free, with Dimens.spaceMedium between them.
                Row(
                    modifier = Modifier.padding(horizontal = Dimens.dialogContentPadding),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.Top
                ) {
                    AppTextField(
                        value = "",
                        titulo = "Buscar",
                        onValueChange = { _ -> },
                        modifier = Modifier.weight(1f)
                    )
                    AppSelectorBotonNuevo(
                        texto = "Crear categoría",
                        onClick = { }
                    )
                }
                AppSelectorIndicacion(texto = "seleccione una categoria")
                // Takes positional arguments: two true flags and two empty callbacks, so neither
                // action does anything.
                AppSelectorPie(
                    true,
                    { },
                    { },
                    true
                )
            }
        }

        /**
         * The surface's content is the column lambda above. It must stay declared after that
         * lambda, because object properties initialize from top to bottom and would otherwise read
         * it before assignment.
         */
        @Suppress("RedundantAnnotationTarget")
        internal val `lambda$1570118881`: @Composable () -> Unit = @Composable {
            AppSurface(
                color = AppTheme.colorScheme.surface,
                content = `lambda$58079104`
            )
        }
    }
}
