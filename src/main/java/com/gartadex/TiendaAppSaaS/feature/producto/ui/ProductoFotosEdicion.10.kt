package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoImagenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Confirmation dialog body shown before a gallery photo is deleted.
@Composable
private fun EliminarFotoDialogoContenido(
    cs: ColorScheme,
    callbacks: FotosCallbacks,
    foto: ProductoImagenResponse,
    aEliminar: MutableState<ProductoImagenResponse?>
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
    ) {
        AppText(
            "Eliminar foto",
            color = cs.onSurface,
            style = AppTheme.typography.titleLarge
        )
        AppText(
            "\u00bfDeseas eliminar esta foto de la galer\u00eda? Esta acci\u00f3n no se puede deshacer.",
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.bodyMedium
        )
        // Alignment.End packs both buttons against the right edge, keeping spaceMedium between
        // them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
        ) {
            // Cancelling only clears the pending photo in aEliminar. No callback runs, so the
            // gallery is left unchanged.
            AppTextButton(onClick = { aEliminar.value = null }) {
                AppText("Cancelar")
            }
            // Deletion uses the foto parameter rather than reading aEliminar, so the photo handed
            // to onEliminarFoto is fixed even though aEliminar is cleared right after in the same
            // click.
            AppButton(
                onClick = {
                    callbacks.onEliminarFoto(foto)
                    aEliminar.value = null
                },
                destructive = true
            ) {
                AppText("Eliminar")
            }
        }
    }
}
