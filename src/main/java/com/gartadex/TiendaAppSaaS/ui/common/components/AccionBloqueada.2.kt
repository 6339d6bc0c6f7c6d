package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

@Preview(name = "AccionBloqueada · aplicar compra", showBackground = true)
@Composable
private fun AccionBloqueadaPreview() {
    // The empty lambda keeps the preview inert; the padding only keeps the button off the preview
    // edges.
    AccionBloqueadaBoton(
        "Aplicar compra",
        AppIcons.checkCircle,
        {},
        Modifier.padding(Dimens.spaceLarge)
    )
}
