package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

@Composable
private fun DiasQuincenales(
    dias: Set<Int>,
    enabled: Boolean,
    onDias: (Set<Int>) -> Unit
) {
    val colores = AppTheme.colorScheme
    // Captured once, with no key, so later changes to dias from the caller never reset the two
    // fields. Sorting puts the smaller day in field 1, so {10, 5} shows as 5 and 10.
    val iniciales = remember { dias.sorted() }
    val texto1 = remember { mutableStateOf(iniciales.getOrNull(0)?.toString() ?: "") }
    val texto2 = remember { mutableStateOf(iniciales.getOrNull(1)?.toString() ?: "") }

    AppText(
        text = "Días del mes (dos fechas)",
        style = AppTheme.typography.bodySmall,
        color = colores.onSurfaceVariant,
        fontWeight = FontWeight.Medium
    )

    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top
    ) {
        // Each edit sends the days read from both fields. Text that is not a number is dropped, so
        // the set can hold zero, one or two days. Equal days such as 7 and 7 collapse to {7}.
        AppTextField(
            value = texto1.value,
            onValueChange = { v ->
                texto1.value = v
                onDias(listOfNotNull(v.toIntOrNull(), texto2.value.toIntOrNull()).toSet())
            },
            label = "Día 1 (1-31)",
            enabled = enabled,
            modifier = Modifier.weight(1f)
        )
        AppTextField(
            value = texto2.value,
            onValueChange = { v ->
                texto2.value = v
                onDias(listOfNotNull(texto1.value.toIntOrNull(), v.toIntOrNull()).toSet())
            },
            label = "Día 2 (1-31)",
            enabled = enabled,
            modifier = Modifier.weight(1f)
        )
    }

    // Both days must be in increasing order
    val n1 = texto1.value.toIntOrNull()
    val n2 = texto2.value.toIntOrNull()
    // This only shows a warning. onDias has already received the set, so a reversed pair like 10
    // and 5 still reaches the caller.
    if (n1 != null && n2 != null && n1 >= n2) {
        AppText(
            text = "El día 1 debe ser menor que el día 2",
            style = AppTheme.typography.bodySmall,
            color = colores.error
        )
    }
}

@Preview(name = "Nuevo proveedor", widthDp = 540, heightDp = 1200)
@Composable
private fun ProveedorFormNuevoPreview() {
    TiendaAppSaaSTheme {
        ProveedorFormPanel(
            modo = ProveedorFormMode.Nuevo,
            drafts = emptyList(),
            inicial = null,
            saving = false,
            onBack = {},
            onSaveOnline = {},
            onSaveOffline = {}
        )
    }
}

@Preview(name = "Editar proveedor", widthDp = 540, heightDp = 1200)
@Composable
private fun ProveedorFormEditarPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ProveedorFormPanel(
            modo = ProveedorFormMode.Editar(1L),
            drafts = emptyList(),
            inicial = DetalleProveedor(
                idProveedor = 1L,
                idNegocio = "negocio-1",
                categoriaId = 1,
                categoriaNombre = "Bebidas",
                nombre = "Proveedor Ejemplo",
                telefono = "555-0100",
                email = "contacto@proveedor.example",
                diasEntrega = "5,10",
                totalDeudaCentavos = 1500_00L,
                numeroSurtidas = 6,
                activo = true
            ),
            saving = false,
            onBack = {},
            onSaveOnline = {},
            onSaveOffline = {}
        )
    }
}
