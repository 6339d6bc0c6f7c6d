package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.runtime.Composable

// Contenido de las vistas previas de ProveedorSubpaneles: los paneles reales con su estado inicial.

@Composable
internal fun ProveedorContactosPreviewContent() =
    ProveedorContactosPanel(ProveedorUiState(), ContactosCallbacks(), puedeEditar = true, mensajeWhatsApp = { "" })

@Composable
internal fun ProveedorComprasPreviewContent() = ProveedorComprasPanel(ProveedorUiState(), ComprasProveedorCallbacks())

@Composable
internal fun ContactoFormDialogPreviewContent() = ContactoFormDialog(ContactoDialogState(), {}, {}, {})
