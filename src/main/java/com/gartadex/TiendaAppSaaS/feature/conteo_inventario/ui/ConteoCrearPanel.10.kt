package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Content of the catalog list: available products, the "more" footer,
// and the empty / loading states.
private fun LazyListScope.catalogoPanelItems(
    form: ConteoCrearFormState,
    state: ConteosUiState,
    bloqueado: Boolean,
    callbacks: ConteoCrearCallbacks,
    foco: MutableState<Int>,
    colors: ColorScheme
) {
    // Focus is kept as a list position, not a product id, so after the list changes the same index
    // can point at a different product.
    itemsIndexed(
        items = form.disponibles,
        key = { i, p -> catalogoPanelKey(i, p) },
    ) { index, producto ->
        FilaCatalogo(
            producto = producto,
            thumb = state.thumbnails[producto.productoId],
            seleccionado = form.seleccionados.contains(producto.productoId),
            focused = foco.value == index,
            enabled = !bloqueado,
            onClick = {
                foco.value = index
                callbacks.onToggleProducto(producto)
            },
        )
    }

    // The footer is added after the products only while more are available.
    if (form.hayMas) {
        item {
            catalogoPanelPie(colors)
        }
    }

    // Empty state / loading
    if (form.disponibles.isEmpty() && !form.cargando) {
        // The empty card appears only once loading has finished with no products.
        item {
            CatalogoVacio(form, callbacks.onSincronizar)
        }
    }
    // This condition is the opposite of the one above on cargando, so at most one of the empty
    // card or the spinner is shown. A list that already has products shows neither, even while
    // loading.
    if (form.disponibles.isEmpty() && form.cargando) {
        item {
            Column(
                modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppCircularProgressIndicator()
            }
        }
    }
}

@Composable
private fun CatalogoVacio(form: ConteoCrearFormState, onSincronizar: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppCard {
            // Downloads the catalog; disabled while a download is running
            AppButton(
                onClick = onSincronizar,
                enabled = !form.sincronizando,
            ) {
                // While a download runs, the spinner and its spacer sit before the label, and the
                // label switches to "Descargando...".
                if (form.sincronizando) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = colors.onPrimary,
                        strokeWidth = Dimens.progressStroke
                    )
                    Spacer(Modifier.width(Dimens.spaceMedium))
                }
                AppText(
                    text = if (form.sincronizando) "Descargando..." else "Descargar catálogo",
                )
            }
        }
    }
}

@Composable
private fun RowScope.conteoInicialCrearBoton(
    state: ConteoInicialCrearState,
    onCreate: () -> Unit,
    colors: ColorScheme
) {
    // Whether the button is enabled comes only from canCreate. isSubmitting only decides what the
    // button shows.
    AppButton(
        onClick = onCreate,
        modifier = Modifier.padding(Dimens.spaceSmall),
        enabled = state.canCreate,
    ) {
        // While submitting, the spinner replaces the "Crear" text rather than sitting beside it.
        if (state.isSubmitting) {
            AppCircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = colors.onPrimary,
                strokeWidth = Dimens.progressStroke
            )
        } else {
            AppText("Crear")
        }
    }
}
