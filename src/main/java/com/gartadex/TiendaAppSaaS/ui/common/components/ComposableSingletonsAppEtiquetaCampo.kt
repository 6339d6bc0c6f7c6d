/*
 * Builds a preview of three text fields that show the filled, placeholder and error states, and
 * wraps them in a surface with the background color. The column block is stored once. The surface
 * block passes that same instance as its content, so both getters hand out shared content.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

@Suppress("ktlint:standard:property-naming")
object ComposableSingletonsAppEtiquetaCampo {
    // Preview content: fixed values, edits are ignored
    private var `lambda-952050878`: @Composable (() -> Unit) =
        @Composable {
            // The fixed 320 dp width gives all three fields the same width, and Dimens.spaceLarge
            // sets both the outer padding and the gap between fields.
            Column(
                modifier = Modifier.padding(Dimens.spaceLarge).width(320.dp),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                AppTextField(
                    value = "Coca Cola 600 Ml",
                    onValueChange = {},
                    label = "Nombre del producto",
                    required = true,
                )
                // An empty value with a placeholder set covers the unfilled case.
                AppTextField(
                    value = "",
                    onValueChange = {},
                    label = "Ubicación",
                    placeholder = "Ej: Estante A3",
                )
                // Combines isError, supportingText and required to show the error state on a
                // mandatory field.
                AppTextField(
                    value = "",
                    onValueChange = {},
                    label = "Código interno",
                    supportingText = "Ingresa el código interno",
                    isError = true,
                    required = true,
                )
            }
        }

    private var `lambda1160657763`: @Composable (() -> Unit) =
        @Composable {
            // The column property must already be initialized here. Kotlin object properties
            // initialize top to bottom, so declaring this one after it guarantees that.
            AppSurface(color = MaterialTheme.colorScheme.background, content = `lambda-952050878`)
        }

    fun `getLambda$_952050878$TiendaAppSaaSDesktop_shared`(): @Composable (() -> Unit) = `lambda-952050878`

    fun `getLambda$1160657763$TiendaAppSaaSDesktop_shared`(): @Composable (() -> Unit) = `lambda1160657763`
}
