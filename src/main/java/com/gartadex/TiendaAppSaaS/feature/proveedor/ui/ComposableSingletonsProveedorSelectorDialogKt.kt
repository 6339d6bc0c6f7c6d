/*
 * Holds composable lambdas that draw a search icon and a sample provider selector with two
 * entries. The surface lambda paints the theme surface color and uses the column lambda as its
 * content, so the two entries always appear together inside it.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ProveedorSelectorResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

internal object ComposableSingletonsProveedorSelectorDialogKt {

    /**
     * contentDescription is null, so accessibility services treat the search icon as decorative.
     */
    val lambda192093428: @Composable () -> Unit = { AppIcon(
        icon = AppIcons.Search,
        contentDescription = null,
    ) }

    val lambda841883992: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The first sample fills every optional field and has tieneProductos and
            // esPredeterminado set to true, which shows the fullest layout of a row.
            val proveedorConProducto = ProveedorSelectorResponse(
                id = 1L,
                nombre = "Distribuidora Central",
                alias = "DICENSA",
                razonSocial = "Distribuidora Central, S.A.",
                nrc = "1234567-8",
                tieneProductos = true,
                esPredeterminado = true,
            )
            // remember returns the same no-op click lambda on every recomposition, so the item
            // gets a stable onClick value.
            val p1 = remember { {  } }
            ProveedorSelectorItem(
                proveedor = proveedorConProducto,
                seleccionado = true,
                resaltado = false,
                onClick = p1,
            )
            // The second sample passes only id and nombre, so the other fields take their declared
            // defaults. It is drawn highlighted but not selected, the opposite of the first row,
            // so both states appear side by side.
            val proveedorSinProducto = ProveedorSelectorResponse(
                id = 2L,
                nombre = "Abarrotes López",
            )
            val p2 = remember { {  } }
            ProveedorSelectorItem(
                proveedor = proveedorSinProducto,
                seleccionado = false,
                resaltado = true,
                onClick = p2,
            )
        }
    }

    /**
     * Superficie con dos ítems de ejemplo del selector de proveedores.
     */
    val lambda1315760823: @Composable () -> Unit = { AppSurface(
        color = AppTheme.colorScheme.surface,
        content = lambda841883992,
    ) }

}
