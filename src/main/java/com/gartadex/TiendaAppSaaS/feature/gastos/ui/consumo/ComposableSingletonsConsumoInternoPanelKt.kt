/*
 * Keeps composable lambdas as fields of one object: two button labels and two sample renderings of
 * ConsumoInternoContent. The samples are layered. Each outer lambda draws an AppSurface in the
 * theme background color and passes in, as its content, the inner lambda declared just above it.
 * Because object fields initialize top to bottom, the inner field must stay above the outer one
 * that reads it. The first sample leaves the step at its default and only sets reasons and a
 * selected reason. The second moves to the PRODUCTOS step, with sample lines and one shortfall
 * entry.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@androidx.compose.runtime.Composable
private fun continuarLabel() {
    AppText(text = "Continuar")
}

@androidx.compose.runtime.Composable
private fun agregarProductoLabel() {
    // A null content description leaves the meaning of the icon to the "Agregar producto" text
    // that follows it.
    AppIcon(
        imageVector = AppIcons.Add,
        contentDescription = null,
        modifier = Modifier.size(Dimens.smallIconSize),
    )
    // Puts a small fixed gap between the icon and the text in the row.
    Spacer(modifier = Modifier.width(Dimens.spaceSmall))
    AppText(text = "Agregar producto")
}

@androidx.compose.runtime.Composable
private fun contentPreview() {
    ConsumoInternoContent(
        state = ConsumoInternoUiState(
            motivos = motivosEjemplo,
            motivoSeleccionado = "REFACCION",
        ),
        callbacks = ConsumoInternoCallbacks(),
        modifier = Modifier.fillMaxSize(),
    )
}

@androidx.compose.runtime.Composable
private fun contentWithLineasPreview() {
    ConsumoInternoContent(
        state = ConsumoInternoUiState(
            paso = PasoConsumoInterno.PRODUCTOS,
            lineas = lineasEjemplo,
            motivos = motivosEjemplo,
            motivoSeleccionado = "REFACCION",
            faltantes = listOf(
                FaltanteConsumo(
                    nombre = "Agua Pura Salvavidas 600 ml",
                    pedido = "2 fardo (48 u)",
                    disponible = "30 u",
                )
            ),
        ),
        callbacks = ConsumoInternoCallbacks(),
        modifier = Modifier.fillMaxSize(),
    )
}

// Shared composable lambdas: button labels and the sample panel contents on a themed surface.
internal object `ComposableSingletons$ConsumoInternoPanelKt` {
    internal val `lambda$_1854884214`: @Composable RowScope.() -> Unit = {
        continuarLabel()
    }

    internal val `lambda$_1087160443`: @Composable RowScope.() -> Unit = {
        agregarProductoLabel()
    }

    internal val `lambda$1283491964`: @Composable () -> Unit = {
        contentPreview()
    }

    internal val `lambda$210996189`: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = `lambda$1283491964`,
        )
    }

    internal val `lambda$2090032417`: @Composable () -> Unit = {
        contentWithLineasPreview()
    }

    internal val `lambda$_2081223614`: @Composable () -> Unit = {
        AppSurface(
            color = AppTheme.colorScheme.background,
            content = `lambda$2090032417`,
        )
    }
}
