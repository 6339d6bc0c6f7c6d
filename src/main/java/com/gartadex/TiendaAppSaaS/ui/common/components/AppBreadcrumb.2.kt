package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

@Preview(name = "AppBreadcrumb · nodo actual", showBackground = true)
@Composable
private fun AppBreadcrumbPreview() {
    // An empty lambda still counts as an action, so only the final entry previews without one.
    AppBreadcrumb(
        listOf(
            AppBreadcrumbEntry("Ventas", {}),
            // Último nodo: la pantalla actual, sin acción
            AppBreadcrumbEntry("DOC-20261021-000042")
        ),
        Modifier.padding(Dimens.spaceLarge)
    )
}
