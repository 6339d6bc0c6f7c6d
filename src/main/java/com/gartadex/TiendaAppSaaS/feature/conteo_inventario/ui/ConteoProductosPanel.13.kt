package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

// Botón para eliminar una captura del producto.
@Composable
private fun capturaDelProductoBoton(onEliminar: () -> Unit, habilitado: Boolean, cs: ColorScheme) {
    // When habilitado is false, onEliminar is never called.
    AppIconButton(
        onClick = onEliminar,
        enabled = habilitado,
    ) {
        // The button has no text, so contentDescription is its only accessible label.
        AppIcon(
            icon = AppIcons.deleteOutline,
            contentDescription = "Eliminar captura",
            modifier = Modifier.size(18.dp),
            tint = cs.onSurfaceVariant,
        )
    }
}

// Botón que muestra la cantidad por página y abre el menú para cambiarla.
@Composable
private fun piePaginacionBotonCantidad(
    st: ProductosRegistradosState,
    menuState: MutableState<Boolean>,
) {
    // The click only sets the flag to true; whoever reads menuState must reset it to close the
    // menu. The label always shows the current tamanoPagina.
    AppToolbarButton(
        { menuState.value = true },
        "Seleccionar cantidad por p\u00e1gina",
        text = st.tamanoPagina.toString(),
        neutral = true,
    )
}
