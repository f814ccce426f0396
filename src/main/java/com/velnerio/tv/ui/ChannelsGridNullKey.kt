package com.velnerio.tv.ui
