# Stands in for the SPSS repository's Python API as the deploy agent's import scripts call it:
# PESImpl(user, password, server_url=...) and importResource(source=..., target=...). The
# repository of a server URL is a folder under $CF_SPSS_REPOSITORY (default data/spss) named
# after the URL; an import copies the exported file into the target folder there.
import os
import re
import shutil


class PESImpl:
    def __init__(self, user, password, server_url=None):
        if not user:
            raise ValueError("No user for the repository at %s" % server_url)
        self.root = os.path.join(os.environ.get("CF_SPSS_REPOSITORY", "data/spss"),
                                 re.sub(r"[^A-Za-z0-9.-]+", "_", server_url or "local"))

    def importResource(self, source, target="/"):
        if not os.path.isfile(source):
            raise IOError("No such file: %s" % source)
        folder = os.path.join(self.root, target.strip("/"))
        os.makedirs(folder, exist_ok=True)
        shutil.copy(source, folder)
        print("Imported %s into %s" % (os.path.basename(source), folder))
        return True
