package com.gartadex.TiendaAppSaaS.core.designsystem

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Nombres con que la pantalla del cliente (VistaCliente) pide los tintes de SemanticColors.

@Composable
fun ColorScheme.getItemNuevo(): Color = itemNuevo

@Composable
fun ColorScheme.getItemActualizado(): Color = itemActualizado

@JvmName("getItemNuevoDe")
@Composable
fun getItemNuevo(cs: ColorScheme): Color = cs.itemNuevo

@JvmName("getItemActualizadoDe")
@Composable
fun getItemActualizado(cs: ColorScheme): Color = cs.itemActualizado
