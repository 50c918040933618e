#!/usr/bin/env bash
# Build step (compile): builds libffplayer.so from src/main/cpp with gcc, against Debian's FFmpeg
# (pkg-config) and the JDK's JNI headers, for the machine it runs on, into the given folder
# (native.dir). Beside it go the other names System.loadLibrary asks for: links to Debian's FFmpeg
# libraries, and libgnustl_shared.so, an empty stand-in for the NDK's C++ runtime, which nothing
# here needs.
set -euo pipefail
java_home=$1 out=$2
cd "$(dirname "$0")/.."
libs="libavformat libavcodec libavutil libswscale libswresample libavfilter"
mkdir -p "$out"
# shellcheck disable=SC2046
gcc -shared -fPIC -O2 -Wall -fvisibility=hidden -I"$java_home/include" -I"$java_home/include/linux" \
  $(pkg-config --cflags $libs) src/main/cpp/*.c -o "$out"/libffplayer.so $(pkg-config --libs $libs) -lm -lpthread
for lib in $libs; do
  ln -sf "$(pkg-config --variable=libdir $lib)/$lib.so" "$out"/$lib.so
done
echo 'void gnustl_shared_stand_in(void) {}' | gcc -shared -fPIC -x c - -o "$out"/libgnustl_shared.so
